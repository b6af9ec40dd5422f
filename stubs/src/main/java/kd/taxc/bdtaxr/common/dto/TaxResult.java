// Stand-in for kd.taxc.bdtaxr's TaxResult: the answer of a sibling-app service — success flag, message and data.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {

    private boolean success = true;
    private String message;
    private T data;

    public TaxResult() {
    }

    public TaxResult(T data) {
        this.data = data;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(data);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
