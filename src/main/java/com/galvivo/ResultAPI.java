/*
 * Carries an API call's outcome as an int errorCode, an enum case and a message; success depends
 * only on errorCode, while code and message describe the outcome.
 */
package com.galvivo;

/**
 * The result every public API hands to its listener: errorCode 0 is success, anything else a
 * failure; code names the case and message tells of it.
 */
public class ResultAPI {
    public enum Code {
        Success,
        CommonUnknown,
        CommonLibraryMissing,
        RefundUser,
        AuthHIVESocialLoginCancelled,
        AuthInProgress,
        AuthInvalidServerResponse,
        AuthInvalidUser,
        AuthNetworkErrorGuestLogin,
        AuthNetworkErrorRequestAdultConfirm,
        AuthServerResponseNotSuccessful,
        AuthUserCanceled,
        AuthV4CancelDialog,
        AuthV4InvalidResponseData,
        AuthV4NetworkError,
        PromotionAlreadyShowing,
        PromotionNetworkError,
        PromotionServerResponseError,
        SocialHIVENetworkErrorGetFriends,
        SocialHIVEResponseFail,
        SocialHIVEResponseFailGetFriends,
        SocialHIVEResponseFailGetMyProfile,
        SocialHIVEResponseFailGetProfiles,
        SocialHIVESocialDialogClosed,
        SocialInvalidParam,
        SocialNeedSignIn,
        SocialProviderNotInitialized,
    }

    /**
     * All three fields are final and are set once by the four-argument constructor, which the
     * other constructors call.
     */
    private final int errorCode;
    private final Code code;
    private final String message;

    /**
     * The plain success: errorCode 0, Success and an empty message.
     */
    public ResultAPI() {
        this(0, Code.Success, "");
    }

    public ResultAPI(int errorCode, Code code) {
        this(errorCode, code, "");
    }

    /** Without an error code, any code but Success is a failure (-1). */
    public ResultAPI(Code code, String message) {
        this(code == Code.Success ? 0 : -1, code, message);
    }

    public ResultAPI(int errorCode, Code code, String message) {
        this.errorCode = errorCode;
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public Code getCode() { return code; }

    public String getMessage() { return message; }

    /**
     * For example, ResultAPI(-8, AuthServerResponseNotSuccessful, ...) is a failure, while
     * ResultAPI(0, AuthInProgress) would still count as a success.
     */
    public boolean isSuccess() { return errorCode == 0; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        // This text is what callbacks log, through LoggerImpl.apiCallbackLog in AuthImpl and
        // TermsWebViewListener.
        return "ResultAPI{errorCode=" + errorCode + ", code=" + code + ", message=" + message + "}";
    }
}
