package unnamed;

import android.content.Context;

import com.lannedor.mbank.databaseModel.ErrorSolution;

import java.util.List;

/**
 * What the user can do about an error (the error screen's name for ErrorSolutionAdapter).
 */
public class ErrorListAdapter extends ErrorSolutionAdapter {

    public ErrorListAdapter(Context context, List<ErrorSolution> solutions) {
        super(context, solutions);
    }
}
