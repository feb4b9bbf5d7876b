/*
 * Holds the settings for one API request, such as URL, method, parameters, headers, content type,
 * encryption, callback and result class, and drives a progress indicator around it. showProgress
 * builds and shows either a ProgressDialog or a KProgressHUD, chosen by progressBarType, and
 * dismissProgress hides whichever one that type selects. showProgress has to run first, because it
 * creates the instance that dismissProgress closes. Results reach callers through IWsCallBack as
 * WSResponse objects, and CITResponse carries a raw response as plain fields.
 */
package com.teldavo.apicall.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.IApiConstants;
import com.teldavo.apicall.utils.WSResponse;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.LinkedHashMap;

public class HttpUrlApiHelper implements IApiConstants {

    /**
     * Static, so one value is shared by every helper instance.
     */
    public static boolean log = true;
    protected String url;
    protected int requestMethod = DEFAULT_REQ_METHOD;
    protected boolean allowEmptyParams = true;
    protected ProgressBarType progressBarType = DEFAULT_PB_TYPE;
    protected String progressMessage = "Please Wait...";
    protected String progressTitle;
    protected ProgressDialog progressDialog;
    protected KProgressHUD progressHUD;
    protected boolean isCancelable;
    protected int requestCode;
    protected Class<?> modelClass;
    protected IWsCallBack listener;
    protected Context context;
    protected Object content;
    protected LinkedHashMap<String, Object> mapInputParams;
    protected ContentType contentType;
    protected boolean attachedHeader;
    protected LinkedHashMap<String, Object> mapHeader;
    protected boolean isOkHttp;
    protected boolean returnCITResponse;
    protected int tokenRetryCount;
    protected EncryptionVO encryptionVO;

    /**
     * A null progressBarType shows nothing. An empty message falls back to "Please Wait...", and
     * the title is applied only when it is non-empty.
     */
    protected void showProgress() {
        if (progressBarType != null) {
            switch (progressBarType) {
                case DEFAULT:
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(CommonUtils.isEmpty(progressMessage) ? "Please Wait..." : progressMessage);
                    if (!CommonUtils.isEmpty(progressTitle)) {
                        progressDialog.setTitle(progressTitle);
                    }
                    progressDialog.setCancelable(isCancelable);
                    // The same isCancelable flag controls both the back button and touches outside
                    // the dialog.
                    progressDialog.setCanceledOnTouchOutside(isCancelable);
                    progressDialog.show();
                    break;
                case PROGRESS_HUD:
                    // The HUD puts the title in its details label under the main label and dims
                    // the background by half.
                    progressHUD = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(CommonUtils.isEmpty(progressMessage) ? "Please Wait..." : progressMessage)
                            .setAnimationSpeed(2)
                            .setCancellable(isCancelable)
                            .setDimAmount(0.5f);
                    if (!CommonUtils.isEmpty(progressTitle)) {
                        progressHUD.setDetailsLabel(progressTitle);
                    }
                    progressHUD.show();
                    break;
            }
        }
    }

    /**
     * Branches on the current progressBarType, so it must still hold the value used in
     * showProgress or the shown indicator is not closed. The HUD is also checked with isShowing,
     * while the dialog is only null-checked.
     */
    protected void dismissProgress() {
        if (progressBarType != null) {
            switch (progressBarType) {
                case DEFAULT:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case PROGRESS_HUD:
                    if (progressHUD != null && progressHUD.isShowing()) {
                        progressHUD.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * T is the payload type that the WSResponse passed to each callback carries.
     */
    public interface IWsCallBack<T> {
        void onApiSuccessCallback(WSResponse<T> response);

        void onApiErrorCallback(WSResponse<T> response);
    }

    /**
     * Carries the response body as a string, together with the error text, network availability
     * and response code, each exposed both as a public field and through a getter.
     */
    public static class CITResponse {
        public String data;
        public String errorMessage;
        public boolean isNetworkAvailable;
        public int responseCode;

        public String getData() {
            return data;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isNetworkAvailable() {
            return isNetworkAvailable;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }


}
