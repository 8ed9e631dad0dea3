/*
 * Lets JavaScript open the system share sheet for plain text while leaving this app's
 * ShareActivity out of the targets. openShareIntent builds the chooser with
 * createChooserWithNewApi and starts it from the current activity. createChooserExcludingPackage
 * builds a chooser another way: it lists every text/plain send target and drops those from one
 * package.
 */
package com.prirezo.myloft;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentModule extends ReactContextBaseJavaModule {
    private ReactContext mReactContext;
    public ShareIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name in NativeModules.
        return "ShareIntentModule";
    }

    /**
     * Queries every activity that accepts a text/plain send. Each one outside pkg is wrapped in a
     * LabeledIntent aimed at that exact component, with shareText attached. The first becomes the
     * chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS so they also appear. Returns
     * null when no activity matches.
     */
    private static Intent createChooserExcludingPackage(Context ctx, String pkg, String chooserTitle, String shareText){
        List<ResolveInfo> actInfo;
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        PackageManager pm = ctx.getPackageManager();
        actInfo = pm.queryIntentActivities(share, 0);
        int actInfoSize = actInfo.size();
        if (actInfoSize == 0) return null;
        List<Intent> filteredShareIntent = new ArrayList<Intent>(actInfoSize);
        for(int ii=0; ii<actInfoSize; ii++){
            ResolveInfo ri = actInfo.get(ii);
            String packageName = ri.activityInfo.packageName;
            if(!pkg.equals(packageName)){
                // LabeledIntent carries the target's own label and icon, so the chooser shows them
                // for these added entries.
                Intent ti = new LabeledIntent(packageName,ri.loadLabel(pm), ri.getIconResource());
                ti.setAction(Intent.ACTION_SEND)
                        .setPackage(packageName)
                        .setComponent(new ComponentName(packageName, ri.activityInfo.name))
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareText);
                filteredShareIntent.add(ti);
            }
        }
        Intent first = filteredShareIntent.remove(0);
        Intent fc = Intent.createChooser(first, chooserTitle);
        int intentsSize = filteredShareIntent.size();
        if(intentsSize > 0){
            fc.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredShareIntent.toArray(new Parcelable[intentsSize]));
        }
        return fc;
    }

    private Intent createChooserWithNewApi(Context ctx, Class excludedActivity, String chooserTitle, String shareText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intent chooserIntent = Intent.createChooser(sendIntent, chooserTitle);
        // Hides the named component, here this app's ShareActivity, from the chooser's targets.
        chooserIntent.putExtra( Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{ new ComponentName( ctx, excludedActivity )});
        return chooserIntent;
    }

    /**
     * Called from JavaScript. It needs a current activity; with none, nothing is shared.
     */
    @ReactMethod
    public void openShareIntent(String chooserTitle, String shareText) {
        if (getCurrentActivity() == null) {
            return;
        }
        // The application context and ShareActivity.class name the exact component to exclude. The
        // chooser is started from an activity, so it needs no new-task flag.
        Intent exceptMeChooser = createChooserWithNewApi(
                getCurrentActivity().getApplicationContext(),
                ShareActivity.class,
                chooserTitle,
                shareText
        );
        getCurrentActivity().startActivity(exceptMeChooser);
    }

}
