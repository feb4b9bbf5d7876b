package com.teldavo.apicall.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.WSResponse;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.LinkedHashMap;

/**
 * Base for API requests: holds request state and drives the progress UI while a call is in flight.
 */
public class HttpUrlApiHelper implements IApiConstants
{
    protected Context context;
    protected String url;
    protected LinkedHashMap<String, Object> mapInputParams;
    protected int requestMethod;
    protected String progressMessage;
    protected String progressTitle;
    protected ProgressDialog progressDialog;
    protected KProgressHUD progressHUD;
    protected ProgressBarType progressBarType;
    protected int requestCode;
    protected Class<?> modelClass;
    protected IWsCallBack listener;
    protected Object content;
    protected ContentType contentType;
    protected boolean attachedHeader;
    protected LinkedHashMap<String, Object> mapHeader;
    protected boolean isOkHttp;
    protected boolean returnCITResponse;
    protected int tokenRetryCount;
    /**
     * Empty parameter maps are allowed by default.
     */
    protected boolean allowEmptyParams = true;
    protected EncryptionVO encryptionVO;

    /**
     * Global switch shared by every helper instance.
     */
    public static boolean log = true;

    public interface IWsCallBack<T>
    {
        void onApiSuccessCallback(WSResponse<T> responseVO);
        void onApiErrorCallback(WSResponse<T> responseVO);
    }

    /**
     * CITResponse help to return result in ApiHelper.
     */
    public static class CITResponse
    {
        public String data;
        public String errorMessage;
        public boolean isNetworkAvailable;
        public int responseCode;

        public String getData()
        {
            return data;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        public boolean isNetworkAvailable()
        {
            return isNetworkAvailable;
        }

        public int getResponseCode()
        {
            return responseCode;
        }
    }

    public HttpUrlApiHelper()
    {
        // Zero is the default request method code.
        requestMethod = 0;
        progressMessage = "Please Wait...";
        progressBarType = DEFAULT_PB_TYPE;
    }

    /**
     * Context must be a UI context able to show dialogs; a null progressBarType shows nothing.
     */
    protected void showProgress()
    {
        if(progressBarType != null) {
            switch (progressBarType) {
                case DEFAULT:
                    // A new dialog is created on every call, so calling this twice without
                    // dismissing leaves the first dialog referenced nowhere.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(CommonUtils.isEmpty(progressMessage) ?
                            "Please Wait..." : progressMessage);
                    if (!CommonUtils.isEmpty(progressTitle))
                        progressDialog.setTitle(progressTitle);
                    progressDialog.show();
                    break;
                case PROGRESS_HUD:
                    progressHUD = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setLabel(CommonUtils.isEmpty(progressMessage) ?
                                    "Please Wait..." : progressMessage)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f);
                    if (!CommonUtils.isEmpty(progressTitle))
                        progressHUD.setDetailsLabel(progressTitle);
                    progressHUD.show();
                    break;
            }
        }
    }

    /**
     * Only the indicator matching the current progressBarType is dismissed, so changing the type
     * between show and dismiss leaves the earlier one visible.
     */
    protected void dismissProgress()
    {
        if(progressBarType != null) {
            switch (progressBarType) {
                case DEFAULT:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
                case PROGRESS_HUD:
                    if (progressHUD != null && progressHUD.isShowing()) progressHUD.dismiss();
                    break;
            }
        }
    }
}
