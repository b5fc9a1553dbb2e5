package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone-book suggestions for a phone number field: name and number per row, filtered by name or
 * number; getItem gives the number that the field takes.
 */
public class ContactSuggestAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private List<ContactEntity> contacts = new ArrayList<>();
    private List<ContactEntity> data = new ArrayList<>();

    public ContactSuggestAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
        this.data = contacts;
    }

    /**
     * Takes the list as the page's OperatorAdapter.replaceItems does: the state's contacts are null
     * until the phone book is read, which leaves no suggestions.
     */
    public void setItems(List<ContactEntity> contacts) {
        List<ContactEntity> items = new ArrayList<>();
        if (contacts != null) items.addAll(contacts);
        setContacts(items);
    }

    public ContactEntity getContact(int position) {
        return data.get(position);
    }

    private static String numberOf(ContactEntity contact) {
        return contact.phoneNumbers.isEmpty() ? null : contact.phoneNumbers.get(0).getNumber();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return numberOf(data.get(position));
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.two_line_drop_down_item, parent, false);
        }
        ContactEntity contact = data.get(position);
        ((TextView) row.findViewById(R.id.tv_name)).setText(contact.getName());
        ((TextView) row.findViewById(R.id.tv_number)).setText(numberOf(contact));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    results.values = contacts;
                    return results;
                }
                String text = constraint.toString().toLowerCase();
                List<ContactEntity> list = new ArrayList<>();
                for (ContactEntity contact : contacts) {
                    String number = numberOf(contact);
                    if ((contact.getName() != null && contact.getName().toLowerCase().contains(text))
                            || (number != null && number.contains(text))) {
                        list.add(contact);
                    }
                }
                results.values = list;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                data = results.values == null ? new ArrayList<>() : (List<ContactEntity>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
