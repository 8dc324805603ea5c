/*
 * Feeds an expandable list in which each group is one ticket from the TicketList passed to the
 * constructor and each child is one of that ticket's voucher number strings, shown in an editable
 * field. Child rows are recycled through a holder kept in the view tag. Each bind replaces the
 * field's TextWatcher with one tied to that row's group and child position, so typing writes
 * straight back into that ticket's voucher number list. The activity's camera status decides
 * whether the fields can take focus and whether the row chosen through setLight is painted white.
 */
package org.obnotra.order;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.Ticket;
import org.obnotra.object.TicketList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectVoucherListAdapter extends BaseExpandableListAdapter {
    public final Logger LOGGER = LoggerFactory
            .getLogger("SelectVoucherListAdapter");

    /**
     * Position of the child row highlighted while the camera is open; both start at 0, so the
     * first voucher of the first ticket is highlighted until setLight is called.
     */
    private int lightGroupPos = 0;
    private int lightChildPos = 0;

    private SelectVoucherActivity activity;
    private TicketList ticketList;

    public SelectVoucherListAdapter(SelectVoucherActivity activity,
            TicketList ticketList) {
        super();
        this.activity = activity;
        this.ticketList = ticketList;
    }

    /**
     * Walks from the TicketList to its ticket list, then to the ticket at groupPosition, then to
     * its voucher number list, and returns the string at childPosition. It returns null when the
     * TicketList, its inner list or the ticket's voucher list is null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<Ticket> tList = null;
        if (this.ticketList != null) {
            tList = this.ticketList.getTicketList();
        } else {
            LOGGER.debug("you will see this if the ticketList is null!");
        }
        List<String> vNList = null;
        if (tList != null) {
            vNList = tList.get(groupPosition).getVoucherNumber();
        } else {
            LOGGER.debug("you will see this if the voucher number list is null!");
        }
        return vNList == null ? null : vNList.get(childPosition);
    }

    /**
     * The child index alone is the id, so ids repeat across groups; hasStableIds reports false to
     * match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one voucher row: it reuses or inflates the view, rewires the text watcher, applies the
     * camera-dependent focus and highlight, and then fills in the label and the stored voucher
     * text.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(
                    R.layout.select_voucher_child_item, null);
            holder.voucherNumberLabel = (TextView) convertView
                    .findViewById(R.id.voucherNumberLabel);
            holder.voucherNumber = (EditText) convertView
                    .findViewById(R.id.voucherNumber);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A recycled field still carries the watcher for the row it showed before; without this
        // removal, the setText further down would also write this row's text into the earlier
        // row's voucher slot.
        if (holder.voucherNumber.getTag() instanceof TextWatcher) {
            // 给上次的voucherNumer添加的已经失效的TextWatcher移除。
            holder.voucherNumber
                    .removeTextChangedListener((TextWatcher) holder.voucherNumber
                            .getTag());
        }

        // The new watcher is attached before the setText below, so that setText also fires it, and
        // it writes the stored value back into the same slot.
        EditTextWatcher voucherNumberTextChangeListener = new EditTextWatcher(
                groupPosition, childPosition);
        holder.voucherNumber.setTag(voucherNumberTextChangeListener);
        holder.voucherNumber
                .addTextChangedListener(voucherNumberTextChangeListener);

        // Tapping a voucher field closes the camera whenever the activity reports it open.
        holder.voucherNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.debug("onClick voucherNumber!");
                if (SelectVoucherListAdapter.this.activity.getCameraStatus()) {
                    SelectVoucherListAdapter.this.activity.closeCamera();
                }
            }
        });
        // While the camera is open, only the row matching lightGroupPos and lightChildPos gets a
        // white background and every other row is transparent.
        if (this.activity.getCameraStatus()) {
            // 如果摄像头打开的情况下，让输入码停止获得焦点。
            if (groupPosition == this.lightGroupPos
                    && childPosition == this.lightChildPos) {
                convertView.setBackgroundColor(this.activity.getResources()
                        .getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(this.activity.getResources()
                        .getColor(android.R.color.transparent));
            }
            holder.voucherNumber.setFocusable(false);
            LOGGER.debug("the camera status is {}", false);
        } else {
            // With the camera closed, no row is highlighted and the field can take focus again.
            convertView.setBackgroundColor(this.activity.getResources()
                    .getColor(android.R.color.transparent));
            holder.voucherNumber.setFocusable(true);
            // setFocusable(false) also clears focus in touch mode, so touch focus has to be turned
            // back on here, or a tap would no longer reach the field.
            holder.voucherNumber.setFocusableInTouchMode(true);
            LOGGER.debug("the camera status is {}", true);
        }

        // The label and text are set only when the lists and the ticket are present; otherwise a
        // recycled row keeps the label and text it had before. Example: childPosition 2 gets a
        // label ending in "3:".
        if (this.ticketList != null
                && this.ticketList.getTicketList() != null
                && this.ticketList.getTicketList().get(groupPosition) != null) {
            holder.voucherNumberLabel.setText("劵号" + (childPosition + 1) + ":");
            holder.voucherNumber.setText(this.ticketList.getTicketList()
                    .get(groupPosition).getVoucherNumber().get(childPosition));
        }
        // The first voucher of the first ticket asks for focus on every bind of that row. While
        // the camera is open the field has just been made unfocusable, so the request does not
        // take it.
        if (groupPosition == 0 && childPosition == 0) {
            holder.voucherNumber.requestFocus();
        }
        return convertView;
    }

    /**
     * Only stores the position. Nothing here redraws the list, so the new highlight appears only
     * when the rows are bound again.
     */
    public void setLight(int g, int c) {
        this.lightChildPos = c;
        this.lightGroupPos = g;
    }

    /**
     * Uses the same walk as getChild and returns 0 when the TicketList, its inner list or the
     * voucher list is null.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<Ticket> tList = null;
        if (this.ticketList != null) {
            tList = this.ticketList.getTicketList();
        } else {
            LOGGER.debug("you will see this if the ticketList is null!");
        }
        List<String> vNList = null;
        if (tList != null) {
            vNList = tList.get(groupPosition).getVoucherNumber();
        } else {
            LOGGER.debug("you will see this if the voucher number list is null!");
        }
        return vNList == null ? 0 : vNList.size();
    }

    /**
     * Returns the ticket at groupPosition, or null when there is no ticket list.
     */
    @Override
    public Object getGroup(int groupPosition) {
        List<Ticket> tList = null;
        if (this.ticketList != null) {
            tList = this.ticketList.getTicketList();
        } else {
            LOGGER.debug("you will see this if the ticketList is null!");
        }
        return tList == null ? null : tList.get(groupPosition);
    }

    /**
     * Returns 0 when the TicketList or its inner list is null, so the list then asks for no group
     * or child views at all.
     */
    @Override
    public int getGroupCount() {
        List<Ticket> tList = null;
        if (this.ticketList != null) {
            tList = this.ticketList.getTicketList();
        } else {
            LOGGER.debug("you will see this if the ticketList is null!");
        }
        return tList == null ? 0 : tList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Shows the ticket's name, its price after a currency sign, and its getSelectNum value
     * followed by a count suffix. Unlike the child binding, it does no null checks and relies on
     * getGroupCount being 0 whenever the lists are missing.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        if (convertView == null) {
            holder = new ParentViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(
                    R.layout.select_voucher_group_item, null);
            holder.ticketType = (TextView) convertView
                    .findViewById(R.id.ticketType);
            holder.ticketPrice = (TextView) convertView
                    .findViewById(R.id.ticketPrice);
            convertView.findViewById(R.id.voucherNumber);
            holder.ticketNum = (TextView) convertView
                    .findViewById(R.id.ticketNum);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }
        holder.ticketType.setText(this.ticketList.getTicketList()
                .get(groupPosition).getName());
        holder.ticketPrice.setText("￥"
                + this.ticketList.getTicketList().get(groupPosition).getPrice());
        holder.ticketNum.setText(this.ticketList.getTicketList()
                .get(groupPosition).getSelectNum().toString() + "张");
        return convertView;
    }

    /**
     * Ids are plain positions, which do not identify the same item across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Bound to one fixed group and child position when the row is bound. Only onTextChanged does
     * any work.
     */
    private class EditTextWatcher implements TextWatcher {
        private int groupPos;
        private int childPos;

        public EditTextWatcher(int group, int child) {
            this.groupPos = group;
            this.childPos = child;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * Stores the field's whole current text, not just the changed span, through List.set, so
         * the voucher list must accept set at that index. Example: typing "12" into group 1, child
         * 0 sets index 0 of ticket 1's voucher list to "12".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s != null) {
                LOGGER.debug("s:{}", s);
                SelectVoucherListAdapter.this.ticketList.getTicketList()
                        .get(this.groupPos).getVoucherNumber()
                        .set(this.childPos, s.toString());
                LOGGER.debug("you call the onTextChanged and s isn't null!");
            }
        }
    }

    /**
     * Caches the group row's three text views so a recycled row does not need findViewById again.
     */
    private class ParentViewHolder {
        private TextView ticketType;
        private TextView ticketPrice;
        private TextView ticketNum;
    }

    /**
     * Caches the child row's editable voucher field and its label.
     */
    private class ChildViewHolder {
        private EditText voucherNumber;
        private TextView voucherNumberLabel;
    }

}
