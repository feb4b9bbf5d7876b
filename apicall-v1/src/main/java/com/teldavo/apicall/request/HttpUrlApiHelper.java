/*
 * Base helper that holds the settings for one API request and shows or hides a progress indicator
 * while the request runs. The IWsCallBack interface is the path by which results reach the caller,
 * as the handlers in CITApiResponse show. showProgress and dismissProgress both branch on
 * progressBarType, so that field must not change between the two calls, or the indicator that was
 * opened is not closed.
 */
package com.teldavo.apicall.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.teldavo.apicall.model.CITApiResponse;
import com.teldavo.apicall.utils.CommonUtils;
import com.teldavo.apicall.utils.EncryptionVO;
import com.teldavo.apicall.utils.IApiConstants;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.LinkedHashMap;
import java.util.List;

public class HttpUrlApiHelper implements IApiConstants {

    /**
     * Success delivers the mapped list (possibly null), the raw body and the parsed envelope
     * (possibly null); failure delivers the network state and a code such as DATA_PARSE_ERROR.
     */
    public interface IWsCallBack<T> {

        void onApiSuccessCallback(int requestCode, List<T> data,
                                  String responseString, CITApiResponse apiResponse);

        void onApiErrorCallback(int requestCode, boolean isNetworkAvailable,
                                int responseCode, String errorMessage);

    }


    /**
     * Response Model Class
     */
    public static class CITResponse {
        /**
         * These public fields stay null, null, false and 0 until something sets them.
         */
        public String data;
        public String errorMessage;
        public boolean isNetworkAvailable;
        public int responseCode;
    }


    //  Enable Log
    public static boolean log = false;

    protected Context context;
    protected String url;
    protected int requestMethod = DEFAULT_REQ_METHOD;
    protected LinkedHashMap<String, Object> mapInputParams;
    protected boolean allowEmptyParams = true;

    protected String progressMessage = "Please Wait...";
    protected ProgressBarType progressBarType = DEFAULT_PB_TYPE;

    protected String progressTitle;
    protected ProgressDialog progressDialog;
    protected KProgressHUD progressHUD;

    protected int requestCode;
    protected Class<?> modelClass;
    protected IWsCallBack listener;

    protected Object content = null;

    protected ContentType contentType;
    protected boolean attachedHeader = false;
    protected LinkedHashMap<String, Object> mapHeader;


    protected boolean isOkHttp = false;
    protected boolean returnCITResponse;
    protected EncryptionVO encryptionVO;

    protected int tokenRetryCount = 0;


    protected void showProgress() {

        // A null type means no indicator is shown, and dismissProgress then does nothing either.
        if (progressBarType != null) {

            switch (progressBarType) {
                case DEFAULT:
                    progressDialog = new ProgressDialog(context);
                    // An empty message falls back to "Please Wait...", so clearing progressMessage
                    // never leaves a blank dialog.
                    progressDialog.setMessage(CommonUtils.isEmpty(progressMessage) ? "Please Wait..." : progressMessage);
                    if (!CommonUtils.isEmpty(progressTitle)) {
                        progressDialog.setTitle(progressTitle);
                    }
                    progressDialog.show();
                    break;

                case PROGRESS_HUD:
                    // The HUD is made non-cancellable, so the user cannot close it and only
                    // dismissProgress removes it.
                    progressHUD = KProgressHUD.create(context)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false)
                            .setLabel(CommonUtils.isEmpty(progressMessage) ? "Please Wait..." : progressMessage)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f);
                    if (!CommonUtils.isEmpty(progressTitle)) {
                        // In HUD mode the title is shown as the secondary details label rather
                        // than as a heading.
                        progressHUD.setDetailsLabel(progressTitle);
                    }
                    progressHUD.show();
                    break;
            }
        }
    }


    protected void dismissProgress() {

        if (progressBarType != null) {

            switch (progressBarType) {

                case DEFAULT:

                    // The null check covers a dismiss call that comes without any earlier DEFAULT
                    // show.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    break;


                case PROGRESS_HUD:

                    // The HUD is dismissed only while it is showing, so a second dismiss call does
                    // nothing.
                    if (progressHUD != null && progressHUD.isShowing()) {
                        progressHUD.dismiss();
                    }

                    break;
            }
        }

    }


}
