/*
 * Adapts a list of GoodsUserOrders to an ExpandableListView. Each order becomes a group row
 * showing its cinema name, and each of its GoodsHoldDetail entries becomes a child row showing the
 * order id and time. The adapter reads the caller's list on every call and keeps no copy or other
 * state besides the activity it inflates with.
 */
package org.obnotra.user.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.obnotra.generic.R;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.GoodsUserOrders;

public class UserPosOrdersExpandableListAdapter extends BaseExpandableListAdapter {
  /**
   * Used only for its layout inflater.
   */
  private Activity mContext = null;
  private List<GoodsUserOrders> listGoodsUserOrders = null; // 订单列表

  public UserPosOrdersExpandableListAdapter(Activity context, List<GoodsUserOrders> argListGoodsUserOrders) {
    mContext = context;
    listGoodsUserOrders = argListGoodsUserOrders;
  }

  /**
   * 默认组标题为不可用状态
   */
  public boolean areAllItemsEnabled() {
    return false;
  }

  /**
   * 返回指定位置的子项对象
   */
  public Object getChild(int groupPosition, int childPosition) {
    // Uses the same two-level lookup as getChildrenCount, so the index ranges agree.
    return listGoodsUserOrders.get(groupPosition).getListHoldDetail().get(childPosition);
  }

  /**
   * 生成子控件ID，表示对于某个组下面的子项
   */
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions and shift whenever the list changes, which is why hasStableIds
    // returns false.
    return childPosition;
  }

  /**
   * 此方法负责设置每组下面的子项选项 （每次滚动与点击都会调用此方法）
   */
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    // Each call inflates a new row without reusing convertView. Because the row is inflated with
    // no parent, full-width, wrap-content layout params are set on it explicitly.
    String getId = ((GoodsHoldDetail) listGoodsUserOrders.get(groupPosition).getListHoldDetail().get(childPosition))
        .getId();
    String orderTime = ((GoodsHoldDetail) listGoodsUserOrders.get(groupPosition).getListHoldDetail().get(childPosition))
        .getDatetime();
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    ViewGroup childView = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.user_pos_orders_child, null);
    childView.setLayoutParams(lp);

    TextView idText = (TextView) childView.findViewById(R.id.goods_child_itemOne);// 生成子项实例
    idText.setText("订单号:" + getId);
    TextView orderTimeText = (TextView) childView.findViewById(R.id.goods_child_itemTwo);
    orderTimeText.setText(orderTime);
    return childView;
  }

  /**
   * 返回某组位置的子项个数
   */
  public int getChildrenCount(int groupPosition) {
    // Assumes each order's hold list is non-null; an empty list gives a group with no children.
    return listGoodsUserOrders.get(groupPosition).getListHoldDetail().size();
  }

  public Object getGroup(int groupPosition) {
    return listGoodsUserOrders.get(groupPosition);
  }

  public int getGroupCount() {
    return listGoodsUserOrders.size();
  }

  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  /**
   * 此方法负责设置各组标题的显示,第一个参数表示组的位置，第二个参数表示是否处于展开状态，第三个参数表示可复用的视图，第四个参数表示父视图
   */
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    String name = listGoodsUserOrders.get(groupPosition).getCinemaName();

    // Inflated with no parent, like the child rows, so the layout params are set by hand here as
    // well.
    ViewGroup groupView = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.user_pos_orders_parent, null);
    groupView.setLayoutParams(lp);

    TextView nameText = (TextView) groupView.findViewById(R.id.goods_parent_itemOne);
    nameText.setText(name);
    return groupView;
  }

  /**
   * 返回true表示子项可以被选中
   */
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public boolean isEmpty() {
    // Always returns false, even with zero groups, so the list never reports itself empty to its
    // view.
    return false;
  }

  /**
   * 返回false表示ID不是稳定的
   */
  public boolean hasStableIds() {
    return false;
  }

  public void onGroupCollapsed(int groupPosition) {

  }

  public void onGroupExpanded(int groupPosition) {

  }
}
