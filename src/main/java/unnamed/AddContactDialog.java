package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomAutoCompleteEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.orm.SugarRecord;

import java.util.List;

/**
 * Saves the other side of a receipt as a contact (the androidx twin of
 * CreateOrSelectContactDialog): a typed name becomes a new contact, or a saved contact is picked
 * from the list. The name box starts with the name given by setName.
 */
public class AddContactDialog extends BottomSheetDialogFragment {
    private String name;
    private ContactPickListener listener;

    public AddContactDialog() {
    }

    public AddContactDialog(Context context) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(ContactPickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.create_or_select_contact_dialog, container, false);
        CustomAutoCompleteEditText nameView = rootView.findViewById(R.id.contactDialog_personNameTv);
        CustomRecycleView contactList = rootView.findViewById(R.id.contactListRv);
        if (name != null) {
            nameView.setText(name);
        }
        // A typed entry is a new contact with no phone-book id and no image, as in the twin.
        rootView.findViewById(R.id.contactDialog_addBtn).setOnClickListener(view -> {
            String typed = nameView.getText().toString().trim();
            if (TextUtils.isEmpty(typed)) {
                SnackUtil.show(getActivity(), rootView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getString(R.string.invalid_name));
            } else if (listener != null) {
                listener.onContactPicked(new People.Builder().name(typed).contactId(People.NO_PERSON_ID).image(People.EMPTY_PATH_IMAGE).build());
            }
        });

        List<People> people = SugarRecord.listAll(People.class);
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactList.setEmptyView(rootView.findViewById(R.id.placeHolderTv));
        contactList.setEmptyViewVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
        contactList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                People person = people.get(position);
                ((TextView) holder.itemView).setText(person.getName());
                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onContactIdSelected(person.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return people.size();
            }
        });
        return rootView;
    }
}
