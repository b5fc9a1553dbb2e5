package unnamed;

import android.content.Context;

import com.lannedor.mbank.databaseModel.ErrorCause;

import java.util.List;

/**
 * The possible causes of an error (the error screen's name for ErrorCauseAdapter).
 */
public class ErrorItemAdapter extends ErrorCauseAdapter {

    public ErrorItemAdapter(Context context, List<ErrorCause> causes) {
        super(context, causes);
    }
}
