package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the category of a transaction: the categories stored for its terminal and PSP (the
 * outgoing list when outgoing is set, otherwise the incoming one, as CategoryTagLoader keeps
 * them), or a typed name. The current category fills the name box.
 */
public class CategoryDialog extends AppCompatDialog {
    private final Category current;
    private final boolean outgoing;
    private final String terminalId;
    private final String psp;
    private final CategoryDialogListener listener;

    public CategoryDialog(Context context, Category current, boolean outgoing, String terminalId, String psp,
                          CategoryDialogListener listener) {
        super(context);
        this.current = current;
        this.outgoing = outgoing;
        this.terminalId = terminalId;
        this.psp = psp;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.category);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText nameInput = new EditText(context);
        nameInput.setHint(R.string.category);
        if (current != null && !TextUtils.isEmpty(current.getTitle())) {
            nameInput.setText(current.getTitle());
        }
        root.addView(nameInput);

        Button saveButton = new Button(context);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(view -> {
            dismiss();
            listener.onTextEntered(nameInput.getText().toString().trim());
        });
        root.addView(saveButton);

        List<Category> stored = outgoing ? PreferenceStore.getCatWList(terminalId, psp) : PreferenceStore.getCatDList(terminalId, psp);
        List<Category> categories = stored != null ? stored : new ArrayList<>();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new CategoryAdapter(context, categories, new CategoryListener() {
            @Override
            public void onItemClick(int position) {
                dismiss();
                listener.onCategorySelected(categories.get(position));
            }

            @Override
            public void onSelected(PeopleEntities people) {
            }
        }, false));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        setOnCancelListener(dialog -> listener.onCancel());
    }
}
