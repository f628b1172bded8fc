/*
 * Receives the reply to MainActivity's upgrade check. doSuccess(JSONObject) reads the upgrade
 * fields from the "list" object and, when an offer is due, builds a dialog. That dialog's OK and
 * cancel buttons are UpgradeOpenListener and UpgradeCancelListener, which both reach back into
 * this object for activity and openUrl.
 */
package com.dalvelia.lemonmarket;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dalvelia.lemonmarket.entity.car.DataEntity;
import com.dalvelia.lemonmarket.entity.car.Header;
import com.dalvelia.lemonmarket.entity.car.IdNameListEntity;
import com.dalvelia.lemonmarket.net.ApiCallback;
import com.dalvelia.lemonmarket.util.CommonUtil;
import com.dalvelia.lemonmarket.util.UserPrefs;

import org.json.JSONObject;

/**
 * Handles the "tool/checkUpgrade" reply and shows a dialog only when list.isUpgrade is true and
 * the version was not declined before, or the upgrade is forced.
 */
class UpgradeCheckCallback extends ApiCallback{
    
    /**
     * Used as the dialog's context and read by both dialog listeners.
     */
    final MainActivity activity;
    
    UpgradeCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    private void showUpgradeDialog(final boolean isForceUpGrade, final String url, String upgradeDesc, final String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.has_new_version);
        builder.setMessage(upgradeDesc);
        builder.setPositiveButton(android.R.string.ok, new UpgradeOpenListener(this, url, isForceUpGrade));

        builder.setNegativeButton(R.string.cancel, new UpgradeCancelListener(this, isForceUpGrade, version));

        // Not cancelable, so only a button closes it. Either button on a forced upgrade finishes
        // MainActivity.
        builder.setCancelable(false);
        // A reply that arrives after MainActivity has begun finishing shows nothing.
        if (!activity.isFinishing()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void onEntityLoaded(IdNameListEntity entity) {
        
    }

    protected void openUrl(String url) {
        // A null or empty URL does nothing. Otherwise an app that handles ACTION_VIEW for the URL
        // opens, e.g. a browser for an http link.
        if (CommonUtil.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
    
    @Override
    public void doFailure(Header header) {
        
    }

    @Override
    public void doSuccess(DataEntity data) {
        onEntityLoaded((IdNameListEntity) data);
    }
    
    @Override
    public void doSuccess(JSONObject resp) {
        super.doSuccess(resp);
        if (resp != null) {
            JSONObject data = resp.optJSONObject("list");
            if (data != null) {
                boolean hasUpgrade = data.optBoolean("isUpgrade", false);
                boolean isForceUpGrade = data.optBoolean("isForceUpgrade", false);
                // optString returns a non-null string even when the key is absent, so
                // version.equals below cannot hit null.
                String url = data.optString("upgradeUrl");
                String upgradeDesc = data.optString("upgradeDesc");
                String version = data.optString("upgradeVersion");
                // A non-forced upgrade the user declined before (IgnoredVersion) is not offered again.
                if (hasUpgrade && (isForceUpGrade || !version.equals(UserPrefs.getValue("IgnoredVersion")))) {
                    // E.g. with isUpgrade true, not forced, and version "2.1": if IgnoredVersion
                    // is "2.1" nothing is shown, and if it is "2.0" the dialog appears.
                    showUpgradeDialog(isForceUpGrade, url, upgradeDesc, version);
                }
            }
        }
    }
    
}
