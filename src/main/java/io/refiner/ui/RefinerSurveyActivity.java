package io.refiner.ui;

import android.content.Intent;
import android.os.Bundle;

import io.refiner.R;
import io.refiner.Refiner;
import io.refiner.shared.ext.AnySerializer;
import io.refiner.shared.ext.SerializationExtKt;

import kotlin.jvm.functions.Function1;

import nj.s_2;

import uk.c_2;
import uk.f0_2;
import uk.j_2;
import uk.k_2;

import yi.g0_2;

/**
 * Shows RefinerSurveyFragment and, while alive, exposes its dismissal through the static hooks in
 * RefinerSurveyActivityKt.
 */
public final class RefinerSurveyActivity extends androidx.appcompat.app.d_2 {
    private String formId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        androidx.activity.s_2.c(this, null, null, 3, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_refiner);
        RefinerSurveyFragment fragment = new RefinerSurveyFragment();
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String encodedComponentData = extras.getString("componentData");
                if (encodedComponentData != null) {
                    String uuid = null;
                    // formId stays null when componentData has no "uuid" key or that value gives
                    // no primitive.
                    j_2 item = (j_2) k_2.k(SerializationExtKt.toJsonElement(c_2.d.b(AnySerializer.INSTANCE, encodedComponentData))).get("uuid");
                    if (item != null) {
                        f0_2 primitive = k_2.l(item);
                        if (primitive != null) {
                            uuid = primitive.a();
                        }
                    }
                    this.formId = uuid;
                }
                // The whole extras bundle is handed to the fragment, not only componentData; the
                // arguments are null when the intent carries no extras.
                bundle = extras;
            }
        }
        fragment.setArguments(bundle);
        // Lets the fragment end this activity when it is done.
        fragment.setActivityFinishCallback(() -> {
            finish();
            return g0_2.a;
        });
        fragment.show(getSupportFragmentManager(), fragment.getTag());
        // A forced dismiss also passes the given uuid to the dismiss callback, and returns null
        // when none is registered.
        RefinerSurveyActivityKt.setForceDismiss(uuidArg -> {
            String formUuid = (String) uuidArg;
            s_2.f(formUuid, "formUuid");
            fragment.dismiss();
            Function1 onDismissCallback = Refiner.INSTANCE.getOnDismissCallback$android_release();
            if (onDismissCallback != null) {
                onDismissCallback.invoke(formUuid);
                return g0_2.a;
            }
            return null;
        });
        // A forced close only dismisses; its uuid argument is ignored.
        RefinerSurveyActivityKt.setForceClose(uuidArg -> {
            s_2.f((String) uuidArg, "<unused var>");
            fragment.dismiss();
            return g0_2.a;
        });
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy with a known formId, including recreation after a configuration
        // change.
        String formUuid = this.formId;
        if (formUuid != null) {
            Function1 onCloseCallback = Refiner.INSTANCE.getOnCloseCallback$android_release();
            if (onCloseCallback != null) {
                onCloseCallback.invoke(formUuid);
            }
        }
        // Cleared unconditionally, so hooks set by another instance after this one are cleared
        // too.
        RefinerSurveyActivityKt.setForceDismiss(null);
        RefinerSurveyActivityKt.setForceClose(null);
        super.onDestroy();
    }
}
