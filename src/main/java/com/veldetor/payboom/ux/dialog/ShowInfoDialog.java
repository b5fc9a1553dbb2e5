/*
 * Shows the details of one promotion in a full dialog and lets the user act on it. newInstance
 * puts the promotion, in its string form, into the fragment arguments along with a font path,
 * client and endpoint. onCreate reads them back, rebuilds the Promotion with fromString and loads
 * the typeface from assets. onCreateView inflates the layout, binds the views, fills in the text,
 * hides sections whose data is missing and wires the buttons: a terms line that opens the support
 * link, a phone-call button, close, and a main action that either opens the promotion link (in the
 * browser or in WebViewActivity) or asks the target home fragment to start a scan. The in-app web
 * path needs a host activity that is a PayBoomInitializer.
 */
package com.veldetor.payboom.ux.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.veldetor.payboom.PBHomeFragment;
import com.veldetor.payboom.PayBoomInitializer;
import com.veldetor.payboom.R;
import com.veldetor.payboom.WebViewActivity;
import com.veldetor.payboom.models.Promotion;
import com.veldetor.payboom.ux.widget.justified.JustifiedTextView;

public class ShowInfoDialog extends DialogFragment {

    /**
     * Argument bundle keys, written by newInstance and read back in onCreate.
     */
    public static final String PROMOTION_DATA = "data";
    public static final String FONT_PATH = "font";
    public static final String CLIENT = "client";
    public static final String ENDPOINT = "endPoint";

    public Promotion promotion;
    public Typeface typeface;
    public String fontPath;
    public String client;
    public String endPoint;
    private ImageView logoImage;
    private AppCompatTextView title, slogan, callSupport, headerText, rolesText, notice;
    private RelativeLayout callSupportBtn;
    private JustifiedTextView desc;
    private AppCompatButton openWebSiteBtn;
    private ImageView close;
    private boolean showInWebView = true;

    /**
     * Must run before any binding or initFont, because every view field stays null until it is
     * assigned here.
     */
    private void initViews(View view) {

        logoImage = view.findViewById(R.id.logoImage);
        title = view.findViewById(R.id.title);
        slogan = view.findViewById(R.id.slogan);
        callSupportBtn = view.findViewById(R.id.callSupportBtn);
        desc = view.findViewById(R.id.desc);
        openWebSiteBtn = view.findViewById(R.id.openWebSiteBtn);
        callSupport = view.findViewById(R.id.callSupport);
        headerText = view.findViewById(R.id.headerText);
        close = view.findViewById(R.id.close);
        rolesText = view.findViewById(R.id.rolesText);
        roleAcceptBox = view.findViewById(R.id.roleAcceptBox);
        roleView = view.findViewById(R.id.roleView);
        notice = view.findViewById(R.id.notice);
    }

    private LinearLayout roleView;
    private AppCompatCheckBox roleAcceptBox;

    /**
     * The promotion must be non-null, since its toString() is stored; onCreate then needs
     * Promotion.fromString to parse that same text back.
     */
    public static ShowInfoDialog newInstance(Promotion promotion, String font, String client,
                                             String endPoint) {
        ShowInfoDialog infoDialog = new ShowInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PROMOTION_DATA, promotion.toString());
        bundle.putString(FONT_PATH, font);
        bundle.putString(ENDPOINT, endPoint);
        bundle.putString(CLIENT, client);

        infoDialog.setArguments(bundle);

        return infoDialog;
    }

    /**
     * Runs at the end of onCreateView, once the views are bound; with no font path the layout's
     * own fonts stay.
     */
    public void initFont() {
        if (typeface != null) {

            title.setTypeface(typeface);
            slogan.setTypeface(typeface);
            callSupport.setTypeface(typeface);
            desc.setTypeface(typeface);
            openWebSiteBtn.setTypeface(typeface);
            headerText.setTypeface(typeface);
            rolesText.setTypeface(typeface);
            notice.setTypeface(typeface);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called here, before the dialog is created, for the no-title style and
        // theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.infoDialogTheme);
        // getArguments() is only set by newInstance, so the fragment must be created through it.
        String promotionData = getArguments().getString(PROMOTION_DATA);
        fontPath = getArguments().getString(FONT_PATH);
        client = getArguments().getString(CLIENT);
        endPoint = getArguments().getString(ENDPOINT);

        if (promotionData != null) {

            promotion = new Promotion();
            promotion.fromString(promotionData);
        } else {
            // Without promotion data there is nothing to show, so the dialog closes.
            dismiss();
        }

        if (fontPath != null) {
            // The font path is relative to the app's assets folder.
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_info, container, false);
        initViews(root);

        if (promotion == null) {
            dismiss();
        }

        PBHomeFragment.showImage(getContext(), logoImage, promotion.imageUrl, null, null);

        // Title, slogan and notice keep the layout's text when their value is null; only the
        // description is hidden.
        if (promotion.getTitle() != null) {
            title.setText(promotion.getTitle());
        }
        if (promotion.getSlogan() != null) {
            slogan.setText(promotion.getSlogan());
        }
        if (promotion.getDescription() != null) {
            desc.setText(promotion.getDescription());
        } else {
            desc.setVisibility(View.GONE);
        }
        if (promotion.getHelpText() != null) {
            notice.setText(promotion.getHelpText());
        }

        // The terms row appears only when there is a support link; tapping the text opens that
        // link with an ACTION_VIEW intent and closes the dialog.
        if (promotion.getSupportLink() != null) {
            roleView.setVisibility(View.VISIBLE);

            // Joins the two term strings into HTML so the second part is drawn in black.
            Spanned rolesTextString = Html
                    .fromHtml(getString(R.string.tpComponent_roles) + " <font color='#000'>"
                            + getString(R.string.tpComponent_rolesAccept) + "</font>");
            rolesText.setText(rolesTextString);
            rolesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(promotion.getSupportLink()));
                    startActivity(intent);
                    dismiss();
                }
            });
        } else {
            roleView.setVisibility(View.GONE);
        }

        // The number is prefixed with the tel: scheme, so a supportTel of "123" becomes "tel:123"
        // and ACTION_VIEW hands it to the dialer.
        if (promotion.supportTel != null) {
            callSupportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("tel:" + promotion.supportTel));
                    startActivity(intent);
                }
            });
        } else {
            callSupportBtn.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        openWebSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 opens the promotion link; open type 1 shows it inside the app
                if (promotion.type == 0) {
                    // A null open type, or any value other than 1, falls through to the external
                    // ACTION_VIEW branch.
                    if (promotion.getOpenType() != null && promotion.getOpenType().byteValue() == 1) {
                        // The session values are read from the host activity, which must be a
                        // PayBoomInitializer or the cast throws ClassCastException.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", promotion.link);
                        intent.putExtra("client", ((PayBoomInitializer) getActivity()).getPbCore().getTpInit().getClient());
                        intent.putExtra("token", ((PayBoomInitializer) getActivity()).getPbCore().getTpInit().getToken());
                        intent.putExtra("deviceId", ((PayBoomInitializer) getActivity()).getPbCore().getTpInit().getDeviceId());
                        intent.putExtra("endpoint", ((PayBoomInitializer) getActivity()).getPbCore().getTpInit().getEndpoint());
                        intent.putExtra("font", ((PayBoomInitializer) getActivity()).getPbCore().getTpInit().getFontPath());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(promotion.link));
                        startActivity(intent);
                    }
                } else if (promotion.intentKey.equals("scannerIntent")) {
                    // The caller must have set a PBHomeFragment as target fragment; without one,
                    // or without its core, nothing is scanned.
                    PBHomeFragment fragment = (PBHomeFragment) getTargetFragment();
                    if(fragment != null && fragment.getPbCore() != null){
                        fragment.getPbCore().callScanClicked(view);
                    }
                }

                // Every branch ends by closing the dialog.
                dismiss();
            }
        });
        initFont();
        return root;
    }
}
