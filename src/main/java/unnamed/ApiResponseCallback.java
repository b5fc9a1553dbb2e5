package unnamed;

import com.lannedor.mbank.component.AbstractActivity;

/**
 * The bank callback under the name its callers use; see ApiCallback3.
 */
public abstract class ApiResponseCallback<T> extends ApiCallback3<T> {

    public ApiResponseCallback(AbstractActivity activity, String eventName) {
        super(activity, eventName);
    }

    public ApiResponseCallback(AbstractActivity activity, String eventName, boolean automaticFinishProgress) {
        super(activity, eventName, automaticFinishProgress);
    }
}
