/*
 * A vertical RecyclerView that shows bookmarks read from a Cursor supplied by the activity's
 * bookmark store. Tapping a row loads its URL, calls hideKeyboardAndFullscreen and counts a visit.
 * Long-pressing a row prepares BookmarkEditList, shows the edit page and scrolls that list to the
 * same position. The adapter holds one cursor at a time, and both reload methods query a fresh one
 * before notifying.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BookmarkList extends RecyclerView {

    BookmarkAdapter adapter=new BookmarkAdapter();

    String tag="BookmarkList";

    public BookmarkList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHasFixedSize(true);

        setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager lm=new LinearLayoutManager(getContext());

        lm.setOrientation(VERTICAL);

        setLayoutManager(lm);

        setAdapter(adapter);

        addItemDecoration(new DividerDecoration());
    }

    @Override public void draw(Canvas c) {
        super.draw(c);

        DrawHelper.drawOverlay(this, c);
    }

    /**
     * After scrolling to the top, this signals an insert at 0 and then a change on every row.
     * Those notifications match a new cursor that gained one row at the front.
     */
    public void reloadBookmarks() {
        adapter.loadCursor();

        scrollToPosition(0);

        adapter.notifyItemInserted(0);

        for (int i=0;i<adapter.getItemCount();++i) {
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * Rebinds everything, for changes where rows may have moved or vanished.
     */
    public void refreshBookmarks() {
        adapter.loadCursor();

        adapter.notifyDataSetChanged();
    }

    class BookmarkAdapter extends RecyclerView.Adapter {

        Cursor cursor;

        @Override
        public int getItemCount() {
            // The cursor is null before the first loadCursor, which shows as zero rows.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookmark((BookmarkViewHolder)holder, position);
        }

        public void bindBookmark(BookmarkViewHolder holder, final int pos) {
            // The cursor is shared by all rows, so it must be positioned before each bind. Columns
            // are looked up by name.
            cursor.moveToPosition(pos);

            cursor.getLong(cursor.getColumnIndex("_id"));

            final String title = cursor.getString(cursor.getColumnIndex("title"));

            final String url = cursor.getString(cursor.getColumnIndex("url"));

            holder.titleView.setText(title);

            holder.urlView.setText(url);

            // title and url were copied out of the cursor during binding, so this listener keeps
            // working after the cursor moves on or is closed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBrowserActivity().loadUrl(url);

                    getBrowserActivity().hideKeyboardAndFullscreen();

                    getBrowserActivity().bookmarks.incrementVisits(url);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BookmarkEditList bookmarkEditList=(BookmarkEditList)((BrowserActivity)getContext()).findViewById(R.id.bookmark_edit_list);

                    // setupEditMode loads the edit list before the page is shown. The scroll below
                    // uses this row's bind-time position.
                    bookmarkEditList.setupEditMode();

                    ((BrowserActivity)getContext()).showPage(R.id.page_edit_bookmarks);

                    ((LinearLayoutManager)((RecyclerView)((BrowserActivity)getContext()).findViewById(R.id.bookmark_edit_list)).getLayoutManager()).scrollToPosition(pos);

                    return true;
                }
            });
        }

        public BookmarkViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_item, parent, false);

            return new BookmarkViewHolder(view);
        }

        public void loadCursor() {
            // The previous cursor is closed before being replaced so it is not left open.
            if (cursor!=null) {
                cursor.close();
            }

            cursor=null;

            cursor=getBrowserActivity().bookmarks.queryBookmarks();
        }
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView urlView;

        public BookmarkViewHolder(View itemView) {
            super(itemView);

            titleView=(TextView)itemView.findViewById(R.id.title);

            urlView=(TextView)itemView.findViewById(R.id.url);
        }
    }

    /**
     * This cast throws ClassCastException unless the context is a BrowserActivity.
     */
    BrowserActivity getBrowserActivity() {
        return ((BrowserActivity)getContext());
    }
}
