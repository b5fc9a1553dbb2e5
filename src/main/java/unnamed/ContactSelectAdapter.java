package unnamed;

import android.content.Context;

/** Phone-book suggestions for a name field: as ContactSuggestAdapter, but the field takes the name. */
public class ContactSelectAdapter extends ContactSuggestAdapter {

    public ContactSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        return getContact(position).getName();
    }
}
