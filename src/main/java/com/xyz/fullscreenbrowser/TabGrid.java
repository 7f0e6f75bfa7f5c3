/*
 * Shows one preview cell per tab of a TabStack, plus a trailing cell that adds a tab. No cells
 * appear until setTabStack builds the adapter. Each position binds as the add cell, the selected
 * tab with a close button, or a dimmed unselected tab that is selected on click. Long-pressing a
 * tab cell starts an ItemTouchHelper drag, and onMove reorders the TabStack's list directly. The
 * column count is reset to two in portrait or four in landscape whenever the view size changes.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabGrid extends RecyclerView {
    TabStack tabStack;
    ItemTouchHelper touchHelper;
    RecyclerView.Adapter<TabGrid.TabHolder> adapter;
    GridLayoutManager layoutManager;

    /**
     * Caches the three child views of one recycler_tab cell; every bind sets which of them are
     * visible.
     */
    public class TabHolder extends RecyclerView.ViewHolder {
        TabPreview preview;
        View closeButton;
        View newTabButton;

        public TabHolder(View itemView) {
            super(itemView);
            preview = (TabPreview)itemView.findViewById(R.id.tabPreview);
            closeButton = itemView.findViewById(R.id.closeTab);
            newTabButton = itemView.findViewById(R.id.addTab);
        }
    }

    public TabGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, layout manager and drag setup are skipped; layoutManager stays
        // null, which onSizeChanged also guards against.
        if (isInEditMode()) {
            return;
        }

        setHasFixedSize(true);
        setItemAnimator(new DefaultItemAnimator());

        // This span count of 3 is replaced by 2 or 4 in onSizeChanged.
        layoutManager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(layoutManager);

        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // drag in all four directions, no swipe
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
                // While a drag is near an edge, each auto-scroll step moves an eighth of the
                // overshoot regardless of elapsed time, e.g. 80 px past the edge scrolls 10 px.
                return viewSizeOutOfBounds / 8;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Rejects moves from or onto the trailing add cell, whose position equals the tab
                // count, so that cell stays last.
                if (fromPosition >= tabStack.tabs.size() || toPosition >= tabStack.tabs.size()) {
                    return false;
                }
                WebViewContainer tab = tabStack.tabs.get(fromPosition);
                // Remove-then-insert shifts the tabs in between by one, e.g. moving 0 to 2 in
                // [A,B,C] gives [B,C,A]. The current tab is held by reference, so the selection is
                // unchanged.
                tabStack.tabs.remove(fromPosition);
                tabStack.tabs.add(toPosition, tab);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });

        touchHelper.attachToRecyclerView(this);
    }

    public void setTabStack(TabStack tabStack) {
        this.tabStack = tabStack;

        // Positions 0 to tabCount-1 map to tabs. Position tabCount is the add cell, for which
        // getTabAt returns null.
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return (tabStack != null ? tabStack.getTabCount() : 0) + 1; // + 1 is for "add new tab" button
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder uncastedHolder, final int position) {
                bindTab((TabHolder)uncastedHolder, position);
            }

            public TabHolder createHolder(ViewGroup parent, int viewType) {
                return new TabHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.recycler_tab, parent, false));
            }

            public void bindTab(final TabHolder holder, final int position) {
                // getTabAt returns null for the trailing position, and that null is what marks
                // this cell as the add cell.
                if (tabStack == null || tabStack.getTabAt(position) == null) {
                    holder.preview.setTab(null);
                    holder.preview.setVisibility(GONE);
                    holder.closeButton.setVisibility(View.GONE);
                    holder.newTabButton.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebinds the old selection before newTab moves it, then announces the
                            // tab appended at index count-1. It also rebinds the add cell, which
                            // has moved one position right.
                            notifyItemChanged(tabStack.getTabIndex());
                            tabStack.newTab().getWebView().loadUrl("about:blank");
                            notifyItemInserted(tabStack.getTabCount() - 1);
                            notifyItemChanged(tabStack.getTabCount());
                        }
                    });
                    holder.closeButton.setOnClickListener(null);
                    // Listeners and long-click are cleared because holders are recycled between
                    // tab cells and the add cell.
                    holder.itemView.setLongClickable(false);
                    holder.itemView.setOnLongClickListener(null);
                    return;
                }

                final WebViewContainer tab = tabStack.getTabAt(position);
                holder.preview.setTab(tab);
                holder.preview.setVisibility(VISIBLE);
                // A reference comparison decides whether this cell shows the selected tab.
                if (tabStack.getTab() == tabStack.getTabAt(position)) {
                    holder.closeButton.setVisibility(View.VISIBLE);
                    holder.newTabButton.setVisibility(View.GONE);
                    holder.closeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up at click time because a drag may have moved
                            // the tab after this cell was bound.
                            final int tabIndex = tabStack.indexOf(tab);
                            tabStack.closeTab(tab);
                            notifyItemRemoved(tabIndex);
                            // closeTab selects another tab, so every remaining tab cell is rebound
                            // to move the close button; the loop stops before the add cell.
                            for (int i = 0; i < tabStack.getTabCount(); i++) {
                                notifyItemChanged(i);
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.preview.scheduleRedraw();
                        }
                    });
                    holder.itemView.setOnClickListener(null);
                    holder.preview.setAlpha(1.0f);
                } else {
                    holder.closeButton.setVisibility(View.GONE);
                    holder.newTabButton.setVisibility(View.GONE);
                    holder.closeButton.setOnClickListener(null);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebinding the cells for the old and new selection around setTab
                            // moves the close button and full opacity to the clicked tab.
                            notifyItemChanged(tabStack.getTabIndex());
                            tabStack.setTab(tab);
                            notifyItemChanged(tabStack.getTabIndex());
                            holder.preview.scheduleRedraw();
                        }
                    });
                    // Unselected previews are dimmed to 75% opacity.
                    holder.preview.setAlpha(0.75f);
                }

                holder.preview.scheduleRedraw();

                // Turns long-click back on, since the add-cell branch disables it on holders that
                // are later reused for tabs.
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        touchHelper.startDrag(holder);
                        return true;
                    }
                });
            }
        };
        setAdapter(adapter);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        DrawHelper.drawOverlay(this, c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }

        // The orientation is read from the resource configuration, not from the new width and
        // height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(4);
        } else {
            layoutManager.setSpanCount(2);
        }
        layoutManager.requestLayout();
    }

    /**
     * Does nothing until setTabStack has created the adapter; otherwise it rebinds every cell
     * after changes made outside the grid.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



}
