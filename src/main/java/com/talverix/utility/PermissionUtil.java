/*
 * Runs Android's runtime-permission flow for a fixed list of permissions. It sorts each permission
 * into granted, refused, or not to be prompted, shows explanation dialogs, asks the system for the
 * permissions, and reports the outcome through a PermissionListener. CheckPermission is the entry
 * point. Dialog buttons either request the permissions or open the app settings, and
 * onRequestPermissionsResult calls CheckPermission again, so rounds repeat until everything is
 * granted or the remind level ends the flow with a callback. Across rounds the code shares the
 * state map, the one open dialog and the first-explanation flag. Dialog texts are looked up by
 * TEXT_NAME ordinal.
 */
package com.talverix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PermissionUtil {
    private static String LogTag = "OSGame";
    /**
     * CheckPermission compares these by ordinal, so their order sets how far reminding goes; Max
     * ranks above ShowAll and so behaves like it.
     */
    public enum REMIND_LEVEL{
	ShowNeedAgreeOnly,					//只显示第一次提醒-需要同意权限    
	ShowMustOnly,						//只到显示提醒弹框/提示必须同意      
	ShowAll,							//一直反复提醒,直到开启权限或禁止提示
	Max
    }
    
    private enum PERMISSION_STYLE {
	ALLOW,
	REFUSE,
	NERVER_SHOW
    }
    
    /**
     * Each ordinal is the index of that text in mTxtList, whether the list comes from resources or
     * from SetText; Max is the required list length.
     */
    private enum TEXT_NAME{
	NeedAgreeTitle,
	NeedAgreeMsg,
	MustAgreeTitle,
	MustAgreeMsg,
	FixConfigTitle,
	FixConfigMsg,
	BtnConfirmTxt,
	BtnQuitTxt,
	BtnRetryTxt,
	BtnOpenSettingTxt,
	
	Max
    }
    
    private Activity mActivity = null;
    private HashMap<String, PERMISSION_STYLE> mPermissionStatesDic = new HashMap<String, PERMISSION_STYLE>();
    private String[] mNeedPermissionList = null;
    /**
     * Tags the system request so onRequestPermissionsResult handles only answers to this object's
     * request.
     */
    private int PermissionReqCode = 100;
    /**
     * Set after the first explanation dialog and never reset, so each instance shows that dialog
     * at most once.
     */
    private boolean mShowNeedView = false;
    private Dialog mNoticeDialog = null;
    private ArrayList<String> mTxtList = null;
    private PermissionListener mListener = null;
    private String mUserData = null;
    private REMIND_LEVEL mRemindLevel = REMIND_LEVEL.ShowAll;
    
    public PermissionUtil(Activity activity, PermissionListener listener, String[] needPermissionList, Boolean customText, String userData, REMIND_LEVEL remindLevel) {
	mActivity = activity;
	mListener = listener;
	mNeedPermissionList = needPermissionList;
	
	// The adds below must follow TEXT_NAME order, because getText reads entries by ordinal.
	if(customText == true)
	{
	    mTxtList = new ArrayList<String>();
	    Resources rs = mActivity.getResources();
	    mTxtList.add(rs.getString(R.string.ssk_permissions_need_agree_title));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_need_agree));
	    mTxtList.add(rs.getString(R.string.ssk_permission_must_agree_title));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_must_agree));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_fix_config_title));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_fix_config));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_confirm));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_quit));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_retry));
	    mTxtList.add(rs.getString(R.string.ssk_permissions_open_setting));
	    
	    for (int i = 0; i < mTxtList.size(); i++) {
		if(mTxtList.get(i) != null)
		{
		    // Turns a literal backslash-n in the text into a real line break.
		    mTxtList.set(i, mTxtList.get(i).replaceAll("\\\\n", "\n"));
		}
	    }
	}
	mUserData = userData;
	mRemindLevel = remindLevel;
    }
    
    /**
     * Replaces every dialog text at once; entries are matched to TEXT_NAME by position, and extra
     * entries are kept but never read.
     */
    public boolean SetText(String[] activityTxtList)
    {
	// A list shorter than 10 entries is rejected and the current texts stay in place.
	if((TEXT_NAME.Max.ordinal() > activityTxtList.length) == true)
	{
	    return false;
	}
	
	mTxtList = new ArrayList<String>();
	for (int i = 0; i < activityTxtList.length; i++) 
	{
	    mTxtList.add(activityTxtList[i]);
	    if(mTxtList.get(i) != null)
	    {
		mTxtList.set(i, mTxtList.get(i).replaceAll("\\\\n", "\n"));
	    }
	}
	
	return true;
	
    }
    
    /**
     * Builds "orderId:userData:perm1;perm2;", e.g. "7::CAMERA;" when mUserData is null, with a
     * trailing semicolon after each permission.
     */
    public String MakeResultStr(String orderId)
    {
	StringBuilder sb = new StringBuilder();
	sb.append(orderId);
	sb.append(':');
	if(mUserData != null)
	{
	    sb.append(mUserData);
	}
	sb.append(':');
	int iLength = mNeedPermissionList.length;
	for (int i = 0; i < iLength; ++i) {
	    sb.append(mNeedPermissionList[i]);
	    sb.append(';');
	}
	
	return sb.toString();
    }
    
    /**
     * Reports without showing any UI whether every permission is granted; before API 23
     * permissions are granted at install, so it returns true.
     */
    public static boolean CheckPermissionOnly(Activity activity, String[] needPermissionList)
    {
	Log.i(LogTag, "CheckPermissionOnly()");
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    // The throwaway instance is used only to fill the state map, so the listener is null and
	    // no dialog is shown.
	    PermissionUtil pu = new PermissionUtil(activity, null, needPermissionList, true, null, REMIND_LEVEL.ShowAll);
	    pu.updatePermissionType();
	    if (pu.hasNeverShow()) {//禁止提醒直接返回失败
		return false;
	    }
	    if (pu.hasRefuse()) {//已拒绝直接返回失败
		return false;
	    }
	}
	return true;
    }


    public void CheckPermission() {
	Log.i(LogTag, "CheckPermission()");
	// Only one notice dialog may be open, so a new round first closes the one from the last round.
	if (mNoticeDialog != null) {
	    mNoticeDialog.dismiss();
	    mNoticeDialog = null;
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    updatePermissionType();
	    // A permission that has never been asked also lands here, because the system gives no
	    // rationale before the first request. That is why the first pass shows the explanation and
	    // then requests, not the settings dialog.
	    if (hasNeverShow()) {
		if(mShowNeedView == false)
		{
		    showNeedAgreeTips();
		    mShowNeedView = true;
		}
		else
		{
		    // Only ShowAll sends the user to settings; lower levels end the flow with
		    // onUserReuseAndDontRemind.
		    if(mRemindLevel.ordinal() >= REMIND_LEVEL.ShowAll.ordinal())
		    {
			showUNeedFixConfig();
		    }
		    else
		    {
			if(mListener != null)
			{
			    mListener.onUserReuseAndDontRemind();
			}
		    }
		}
		return;
	    }
	    if (hasRefuse()) {
		if(mShowNeedView == false)
		{
		    showNeedAgreeTips();
		    mShowNeedView = true;
		}
		else
		{
		    // ShowMustOnly and ShowAll show the retry dialog again; ShowNeedAgreeOnly ends with
		    // onUserRefuse.
		    if(mRemindLevel.ordinal() >= REMIND_LEVEL.ShowMustOnly.ordinal())
		    {
			showMustAgreeTips();
		    }
		    else 
		    {
			if(mListener != null)
			{
			    mListener.onUserRefuse();
			}
		    }
		}
		return;
	    }
	}
	// Runs when all permissions are granted, or on every call below API 23. The listener is
	// cleared so onSucceed fires once per instance.
	if (mListener != null) {
	    mListener.onSucceed();
	    mListener = null;
	}
    }
    
    /**
     * Scans the whole list without stopping early; a permission missing from the map reads as null
     * and does not count.
     */
    private boolean hasNeverShow() {
	Boolean ret = false;
	int iLength = mNeedPermissionList.length;
	for (int i = 0; i < iLength; ++i) {
	    if (PERMISSION_STYLE.NERVER_SHOW == mPermissionStatesDic.get(mNeedPermissionList[i])) {
		ret = true;
	    }
	}
	return ret;
    }
    
    private boolean hasRefuse() {
	Boolean ret = false;
	int iLength = mNeedPermissionList.length;
	for (int i = 0; i < iLength; ++i) {
	    if (PERMISSION_STYLE.REFUSE == mPermissionStatesDic.get(mNeedPermissionList[i])) {
		ret = true;
	    }
	}
	return ret;
    }

    /**
     * Returns "" for an index past the list or a null entry, so a short or partly null list still
     * yields dialogs with blank text.
     */
    private String getText(TEXT_NAME eTxt)
    {
	if(eTxt.ordinal() >= mTxtList.size())
	{
	    return "";
	}
	
	String str = mTxtList.get(eTxt.ordinal());
	if(str == null)
	{
	    return "";
	}
	return str;
	
    }
    
    private void requestPermission() {
	Log.i(LogTag, "requestPermission: " + Arrays.toString(mNeedPermissionList) + ", " + PermissionReqCode);
	// The answer goes to the Activity, not here; the flow goes on only if the caller passes that
	// callback to onRequestPermissionsResult.
	mActivity.requestPermissions(mNeedPermissionList, PermissionReqCode);
    }

    private void showNeedAgreeTips() {
	Drawable dw = null;
	try {
	    dw = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).loadIcon(mActivity.getPackageManager());
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	// The icon is optional; if the app info lookup fails, the dialog shows no icon.
	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SskAlertDialogStyle);
	if (null != dw) {
	    builder.setIcon(dw);
	}
	builder.setTitle(getText(TEXT_NAME.NeedAgreeTitle));
	builder.setMessage(getText(TEXT_NAME.NeedAgreeMsg));
	builder.setPositiveButton(getText(TEXT_NAME.BtnConfirmTxt), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		if (null != mNoticeDialog) {
		    mNoticeDialog.dismiss();
		}
		mNoticeDialog = null;
		
		requestPermission();
	    }
	});
	
	// Not cancelable, so the single button is the only way out and every path moves the flow
	// forward.
	builder.setCancelable(false);
	
	mNoticeDialog = builder.create();
	mNoticeDialog.show();
    }
    
    private void showMustAgreeTips()
    {
	Drawable dw = null;
	try {
	    dw = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).loadIcon(mActivity.getPackageManager());
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SskAlertDialogStyle);
	if (null != dw) {
	    builder.setIcon(dw);
	}
	builder.setTitle(getText(TEXT_NAME.MustAgreeTitle));
	builder.setMessage(getText(TEXT_NAME.MustAgreeMsg));
    
	builder.setPositiveButton(getText(TEXT_NAME.BtnRetryTxt), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		mNoticeDialog.dismiss();
		mNoticeDialog = null;
		requestPermission();
	    }
	});
	
	builder.setCancelable(false);
	
	mNoticeDialog = builder.create();
	mNoticeDialog.show();
    }
    
    private void showUNeedFixConfig()
    {
	Drawable dw = null;
	try {
	    dw = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).loadIcon(mActivity.getPackageManager());
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SskAlertDialogStyle);
	if (null != dw) {
	    builder.setIcon(dw);
	}
	builder.setTitle(getText(TEXT_NAME.FixConfigTitle));
	builder.setMessage(getText(TEXT_NAME.FixConfigMsg));
	 
	builder.setPositiveButton(getText(TEXT_NAME.BtnOpenSettingTxt), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		mNoticeDialog.dismiss();
		mNoticeDialog = null;
		//go to settings
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",mActivity.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		if(mListener != null)
		{
		    mListener.onGotoSetting();
		}
	    }
	});
	
	builder.setCancelable(false);
	
	mNoticeDialog = builder.create();
	mNoticeDialog.show();
    }
    
    /**
     * grantResults is only logged; CheckPermission reads the current state again from the system
     * instead.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	if (requestCode == PermissionReqCode) {
	    Log.i(LogTag, "onRequestPermissionsResult: " + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
	    CheckPermission();
	}
    }
    
    /**
     * Rebuilds the state of every listed permission from the system: granted becomes ALLOW, not
     * granted with a rationale becomes REFUSE, otherwise NERVER_SHOW.
     */
    private void updatePermissionType() {
	Log.i(LogTag, "updatePermissionType()");
	int iLength = mNeedPermissionList.length;
	for (int i = 0; i < iLength; ++i) {
	    if (ContextCompat.checkSelfPermission(mActivity, mNeedPermissionList[i]) == PackageManager.PERMISSION_GRANTED) {
		mPermissionStatesDic.put(mNeedPermissionList[i], PERMISSION_STYLE.ALLOW);
	    } else {
		if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mNeedPermissionList[i])) {
		    mPermissionStatesDic.put(mNeedPermissionList[i], PERMISSION_STYLE.REFUSE);
		} else {
		    mPermissionStatesDic.put(mNeedPermissionList[i], PERMISSION_STYLE.NERVER_SHOW);
		}
	    }
	    Log.i(LogTag, mNeedPermissionList[i]);
	    Log.i(LogTag, mPermissionStatesDic.get(mNeedPermissionList[i]).toString());
	}
    }
}
