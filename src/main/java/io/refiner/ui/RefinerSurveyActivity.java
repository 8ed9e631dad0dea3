/*
 * Hosts the survey as a dialog fragment: onCreate reads the form uuid from the componentData JSON
 * in the intent extras, passes all extras to the fragment, and installs the static forceDismiss
 * and forceClose hooks so other code can close the survey. onDestroy reports the close through the
 * SDK callback and clears both hooks, so they only point at this fragment while the activity
 * exists.
 */
package io.refiner.ui;

import android.content.Intent;
import android.os.Bundle;

import io.refiner.R;
import io.refiner.Refiner;
import io.refiner.shared.ext.AnySerializer;
import io.refiner.shared.ext.SerializationExtKt;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

public final class RefinerSurveyActivity extends AppCompatActivity {
    /**
     * Fixed tag under which the dialog is shown, so onCreate can find the restored fragment after
     * a recreation.
     */
    private static final String SURVEY_TAG = "RefinerSurveyFragment";
    /**
     * Stays null when the extras hold no componentData or no uuid, in which case onDestroy reports
     * nothing.
     */
    private String formId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_refiner);
        // After a recreation the fragment manager has restored the survey: that one is kept
        RefinerSurveyFragment restored = (RefinerSurveyFragment) getSupportFragmentManager().findFragmentByTag(SURVEY_TAG);
        RefinerSurveyFragment fragment = restored != null ? restored : new RefinerSurveyFragment();
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String encodedComponentData = extras.getString("componentData");
                if (encodedComponentData != null) {
                    String uuid = null;
                    // Parses the JSON text into a tree and reads its uuid field; {"uuid":"abc"}
                    // sets formId to "abc". Malformed text throws from decodeFromString, a
                    // non-object root throws from getJsonObject, and a uuid that is an object or
                    // array throws from getJsonPrimitive.
                    JsonElement item = JsonElementKt.getJsonObject(SerializationExtKt.toJsonElement(Json.Default.decodeFromString(AnySerializer.INSTANCE, encodedComponentData))).get("uuid");
                    if (item != null) {
                        JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(item);
                        if (primitive != null) {
                            uuid = primitive.getContent();
                        }
                    }
                    this.formId = uuid;
                }
                // The whole extras bundle, componentData included, becomes the fragment's
                // arguments; they stay null when there is no intent or no extras.
                bundle = extras;
            }
        }
        fragment.setArguments(bundle);
        // Lets the fragment end this activity when it is done; a dialog torn down by a recreation
        // does not end it.
        fragment.setActivityFinishCallback(() -> {
            if (!isChangingConfigurations()) {
                finish();
            }
            return Unit.INSTANCE;
        });
        // A restored fragment is already attached, so showing it again would add a second dialog.
        if (restored == null) {
            fragment.show(getSupportFragmentManager(), SURVEY_TAG);
        }
        // The hook dismisses this activity's fragment and then passes the uuid to the SDK dismiss
        // callback, returning null when no callback is set. The argument must be a non-null String
        // or the cast or the check throws.
        RefinerSurveyActivityKt.setForceDismiss(uuidArg -> {
            String formUuid = (String) uuidArg;
            Intrinsics.checkNotNullParameter(formUuid, "formUuid");
            fragment.dismiss();
            Function1 onDismissCallback = Refiner.INSTANCE.getOnDismissCallback$android_release();
            if (onDismissCallback != null) {
                onDismissCallback.invoke(formUuid);
                return Unit.INSTANCE;
            }
            return null;
        });
        // Closes the survey without calling the dismiss callback; the uuid is required to be a
        // non-null String but is not used.
        RefinerSurveyActivityKt.setForceClose(uuidArg -> {
            Intrinsics.checkNotNullParameter((String) uuidArg, "<unused var>");
            fragment.dismiss();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy with a known formId, except a recreation after a configuration
        // change, where the survey stays.
        String formUuid = this.formId;
        if (formUuid != null && !isChangingConfigurations()) {
            Function1 onCloseCallback = Refiner.INSTANCE.getOnCloseCallback$android_release();
            if (onCloseCallback != null) {
                onCloseCallback.invoke(formUuid);
            }
        }
        // Both hooks are cleared on every destroy, recreation included, so no caller can reach
        // this instance's fragment once it is gone.
        RefinerSurveyActivityKt.setForceDismiss(null);
        RefinerSurveyActivityKt.setForceClose(null);
        super.onDestroy();
    }
}
