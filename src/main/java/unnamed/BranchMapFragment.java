/*
 * Shows a branch map page. onCreateView first sets up MapService with the owner id from resources
 * and the certificate-pinning flag, then inflates the layout that holds branch_map_container.
 * onViewCreated builds a decorator that supplies fonts and colours for the map's text views and
 * search field. It then posts a delayed task that adds a MapFragment, built from a package-derived
 * key and that decorator, into the container. The Handler links the two lifecycle steps:
 * onViewCreated posts to it, and onDestroyView drops any post that has not yet run.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lannedor.map.MapFragment;
import com.lannedor.map.service.MapService;
import com.lannedor.map.util.IViewsDecorator;
import com.lannedor.map.util.ViewsDecorator;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

public class BranchMapFragment extends BaseFragment {
    /**
     * Rebuilt on every onViewCreated and handed to MapFragment.getInstance by the delayed task.
     */
    public IViewsDecorator viewsDecorator;

    private Handler mapHandler;

    @Override
    public int getPageId() {
        return 1031;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.branch_map_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public boolean isBackHandled() {
        return super.isBackHandled();
    }

    /**
     * The empty body means calls to this method on this fragment display nothing.
     */
    @Override
    public void showProgressDialog() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater cloneInContext, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<Long> ids = new ArrayList<>();
        // The list holds this single id; Long.valueOf throws NumberFormatException if the ownerId
        // string is not a decimal number.
        ids.add(Long.valueOf(getString(R.string.ownerId)));
        // Runs each time the view is created, before onViewCreated schedules the map fragment.
        MapService.initService(ids, getResources().getBoolean(R.bool.certificate_pinning));
        return cloneInContext.inflate(R.layout.fragment_branch_map, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The Handler is null if onViewCreated never ran. A null token removes every pending
        // callback and message, including a map transaction that has not yet run.
        if (mapHandler != null) {
            mapHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The colour getters read their resources with detailDialog as the Context.
        viewsDecorator = new ViewsDecorator() {

            @Override
            public Typeface getBriefTextViewFont() {
                return MBankApplication.getTypeface(FontType.MEDIUM);
            }

            @Override
            public Integer getBriefTextColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_dark);
            }

            @Override
            public Typeface getAddressTextViewFont() {
                return MBankApplication.getTypeface(FontType.LIGHT);
            }

            @Override
            public Integer getAddressTextColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_gray_dark);
            }

            @Override
            public Typeface getNameTextViewFont() {
                return MBankApplication.getTypeface(FontType.NORMAL);
            }

            @Override
            public Integer getNameTextColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_gray_dark);
            }

            @Override
            public Integer getAddressIconFontTextColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_dark);
            }

            @Override
            public Typeface getSearchEditTextHintFont() {
                return MBankApplication.getTypeface(FontType.LIGHT);
            }

            @Override
            public Typeface getSearchEditTextFont() {
                return MBankApplication.getTypeface(FontType.LIGHT);
            }

            @Override
            public Integer getSearchEditTextHintColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_gray_dark);
            }

            @Override
            public Integer getSearchEditTextTextColor() {
                return ContextCompat.getColor(detailDialog, R.color.text_dark);
            }

        };
        // The 150 ms delay adds the map only after this callback has returned, not inside it.
        mapHandler = new Handler();
        mapHandler.postDelayed(
                new Runnable() {
                    // commitAllowingStateLoss lets the add go through even after the activity
                    // state is saved; the added fragment is then not part of the saved state.
                    @Override
                    public void run() {
                        // the map fragment is tagged with this runnable's class name
                        BranchMapFragment.this.hostActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.branch_map_container,
                                        MapFragment.getInstance(new MapKeyProvider().getKey(BranchMapFragment.this.detailDialog.getPackageName()), viewsDecorator),
                                        getClass().getSimpleName())
                                .commitAllowingStateLoss();
                    }
                }, 150);
    }
}
