/*
 * Binds saved favourite addresses to list rows, each showing a name and an address line. It marks
 * the row whose name and line both match the address stored in CabPreference for the current
 * option. getView reuses recycled rows through a view holder kept in the row's tag. It resets
 * every piece of row state on each bind, so a recycled row never keeps the previous address's
 * check mark, arrow or divider. Set option before the list draws, because it picks which stored
 * address is compared.
 */
package com.mi.android.pocolauncher.assistant.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.pocolauncher.assistant.cards.ola.data.CabPreference;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private static final String EMPTY_TEXT = "";
    private LayoutInflater inflater;
    /**
     * Chooses the stored address that getView compares rows against. Only "option_home" and
     * "option_school" read CabPreference; any other value leaves both comparison strings blank.
     */
    public String option;
    /**
     * getCount and getView read this list directly, and positions index straight into it, so
     * getItemId is simply the position.
     */
    public List<FavoriteAddress> addresses = new ArrayList<>();
    private Context context = null;

    /**
     * Caches the four child views of one inflated row, so findViewById runs once per row rather
     * than on every bind.
     */
    final class AddressViewHolder {
        CheckedTextView addressLine;
        View arrow;
        CheckedTextView name;
        private View splitLine;

        public AddressViewHolder(View view) {
            this.name = (CheckedTextView) view.findViewById(R.id.name);
            this.addressLine = (CheckedTextView) view.findViewById(R.id.address_line);
            this.arrow = view.findViewById(R.id.right_arrow);
            this.splitLine = view.findViewById(R.id.split_line);
        }
    }

    public AddressListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final FavoriteAddress getAddress(int position) {
        return this.addresses.get(position);
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AddressViewHolder addressViewHolder;
        if (view == null) {
            // Inflated against the parent but not attached, as an adapter row must be, and tagged
            // with its holder for later reuse.
            view = this.inflater.inflate(R.layout.ms_layout_ola_address_list_item, viewGroup, false);
            addressViewHolder = new AddressViewHolder(view);
            view.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) view.getTag();
        }
        FavoriteAddress favoriteAddress = this.addresses.get(position);
        addressViewHolder.name.setText(favoriteAddress.getName());
        addressViewHolder.addressLine.setText(favoriteAddress.getAddress_line1());
        String pickedWord = "";
        String savedAddress = "";
        // The saved word and address are read again on every bind, so a value newly saved in
        // CabPreference shows on the next redraw.
        if ("option_home".equals(this.option)) {
            pickedWord = CabPreference.getPickedWordHome(this.context);
            savedAddress = CabPreference.getHomeAddress(this.context);
        } else if ("option_school".equals(this.option)) {
            pickedWord = CabPreference.getPickedWordSchool(this.context);
            savedAddress = CabPreference.getSchoolAddress(this.context);
        }
        // Mark the address already saved for the chosen option
        if (pickedWord.equals(favoriteAddress.getName()) && savedAddress.equals(favoriteAddress.getAddress_line1())) {
            addressViewHolder.arrow.setVisibility(View.VISIBLE);
            addressViewHolder.name.setChecked(true);
            addressViewHolder.addressLine.setChecked(true);
        } else {
            // Set explicitly in this branch because a recycled row may still carry another
            // address's check and arrow; INVISIBLE keeps the arrow's space in the layout.
            addressViewHolder.arrow.setVisibility(View.INVISIBLE);
            addressViewHolder.name.setChecked(false);
            addressViewHolder.addressLine.setChecked(false);
        }
        Resources resources = addressViewHolder.name.getContext().getResources();
        if (SystemUtil.isLauncherInDarkMode()) {
            addressViewHolder.name.setTextColor(resources.getColor(R.color.ms_item_name_dark));
            addressViewHolder.addressLine.setTextColor(resources.getColor(R.color.ms_item_second_name_dark));
        } else {
            addressViewHolder.name.setTextColor(resources.getColor(R.color.ms_item_name_light));
            addressViewHolder.addressLine.setTextColor(resources.getColor(R.color.ms_item_second_name_light));
        }
        // Hides the divider under the last row only. With three addresses, position 2 hides it and
        // positions 0 and 1 show it.
        if (position == this.addresses.size() - 1) {
            addressViewHolder.splitLine.setVisibility(View.INVISIBLE);
        } else {
            addressViewHolder.splitLine.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
