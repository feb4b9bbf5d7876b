/*
 * Holds the security settings for API calls: a derived encryption key, switches for token,
 * checksum and data encryption, the token URL and parameter names, the codes that mean a token
 * expired, and a retry count. Several getters fill in a default the first time they are read while
 * their field is unset, and store it back. The key setter transforms its input before storing it.
 */
package com.teldavo.apicall.utils;

import android.text.TextUtils;

import java.util.List;

public class EncryptionVO {

    private String encryptionKey;
    private boolean isTokenAuthEnable;
    private boolean isChecksumAuthEnable;
    private boolean isDataEncryptEnable;
    private List<Integer> tokenExpiredCode;
    private String token;
    private String tokenURL;
    private String tokenKey;
    private String checksumKey;
    private int tokenRetryCount;

    public String getEncryptionKey() {
        // A null key is stored back as an empty string, so this getter never returns null.
        if (TextUtils.isEmpty(encryptionKey))
            encryptionKey = "";
        return encryptionKey;
    }

    /**
     * 
     * The given key is converted into MD5 format and cut to its first
     * 16 characters.
     * 
     * @param encryptionKey
     */
    public void setEncryptionKey(String encryptionKey) {
        // Null or empty input skips hashing and is stored as given.
        if (!TextUtils.isEmpty(encryptionKey))
        {
            try {
                // If hashing throws, the raw input is kept; if the digest is shorter than 16
                // characters, substring throws and the full digest is kept instead.
                encryptionKey = AESEncrypter.getMd5(encryptionKey);
                encryptionKey = encryptionKey.substring(0, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.encryptionKey = encryptionKey;
    }

    public boolean isTokenAuthEnable() {
        return isTokenAuthEnable;
    }

    public void setTokenAuthEnable(boolean isTokenAuthEnable) {
        this.isTokenAuthEnable = isTokenAuthEnable;
    }

    public boolean isChecksumAuthEnable() {
        return isChecksumAuthEnable;
    }

    public void setChecksumAuthEnable(boolean isChecksumAuthEnable) {
        this.isChecksumAuthEnable = isChecksumAuthEnable;
    }

    public boolean isDataEncryptEnable() {
        return isDataEncryptEnable;
    }

    public void setDataEncryptEnable(boolean isDataEncryptEnable) {
        this.isDataEncryptEnable = isDataEncryptEnable;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenURL() {
        return tokenURL;
    }

    public void setTokenURL(String tokenURL) {
        this.tokenURL = tokenURL;
    }

    public String getTokenKey() {
        // Only null brings in the default; an empty string that was set explicitly is returned
        // unchanged.
        if (tokenKey == null)
            tokenKey = "ws_token";
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getChecksumKey() {
        // As with the token key, only null is replaced by the default name.
        if (checksumKey == null)
            checksumKey = "ws_checksum";
		return checksumKey;
	}

    public void setChecksumKey(String checksumKey) {
        this.checksumKey = checksumKey;
    }

    public List<Integer> getTokenExpiredCode() {
        if (tokenExpiredCode == null)
            tokenExpiredCode = IApiConstants.CODE_WS_TOKEN_EXPIRY;
        return tokenExpiredCode;
    }

    public void setTokenExpiredCode(List<Integer> tokenExpiredCode) {
        this.tokenExpiredCode = tokenExpiredCode;
    }

    /**
     * No default is filled in here: an unset count reads as 0, and no range is checked on set.
     */
    public int getTokenRetryCount() {
        return tokenRetryCount;
    }

    public void setTokenRetryCount(int tokenRetryCount) {
        this.tokenRetryCount = tokenRetryCount;
    }
}
