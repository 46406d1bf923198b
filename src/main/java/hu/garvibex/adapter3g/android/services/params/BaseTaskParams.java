package hu.garvibex.adapter3g.android.services.params;

import android.content.Context;

/**
 * Base of the task parameter holders: the context a task may need, and the first error of a failed
 * request. The error fields stay null on success; a non-empty errorMsg is what marks a result as
 * failed.
 */
public abstract class BaseTaskParams {
    protected Context context;
    protected String errorMsg;
    protected String errorCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
