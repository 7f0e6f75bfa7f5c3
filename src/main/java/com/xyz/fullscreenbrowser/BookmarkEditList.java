/*
 * A vertical RecyclerView for reordering, deleting and editing bookmarks held in a working list.
 * setupEditMode must run first: it copies the activity's bookmarks into the adapter and wires the
 * page's cancel and save buttons. Drags from a row's handle and delete clicks change only that
 * list. The edit button fills the single-bookmark page and its OK writes into the Bookmark object
 * itself. Save passes the list to replaceBookmarks, then refreshes BookmarkList and returns to the
 * bookmarks page.
 */
package com.xyz.fullscreenbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xyz.fullscreenbrowser.BookmarkDatabase.Bookmark;

import java.util.ArrayList;

public class BookmarkEditList extends RecyclerView {

    EditAdapter adapter=new EditAdapter();

    String tag="BookmarkEditList";

    /**
     * Shared with every row's drag-handle listener, which calls startDrag on it. It is assigned in
     * the constructor, before any row is bound during layout.
     */
    ItemTouchHelper itemTouchHelper;

    public BookmarkEditList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHasFixedSize(true);

        setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager lm=new LinearLayoutManager(getContext());

        lm.setOrientation(VERTICAL);

        setLayoutManager(lm);

        setAdapter(adapter);

        addItemDecoration(new DividerDecoration());

        itemTouchHelper=new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical drag is enabled. Swipe flags are 0, so user swipes never reach
                // onSwiped.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Log.i(tag, "onMove");

                int from = viewHolder.getAdapterPosition();

                int to = target.getAdapterPosition();

                // The row is removed by object rather than by its from index, then reinserted at
                // the target index. For example, dragging row 2 onto row 0 turns [A,B,C] into
                // [C,A,B]. remove(Object) takes out the first element equal to the held bookmark.
                adapter.bookmarks.remove(((EditViewHolder) viewHolder).bookmark);
                adapter.bookmarks.add(to, ((EditViewHolder) viewHolder).bookmark);

                // Signals a move so rows animate rather than rebind. Returning true lets
                // ItemTouchHelper keep dragging from the new position.
                adapter.notifyItemMoved(from, to);

                return true;

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.i(tag, "onSwiped");
            }

            @Override
            public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
                // While dragging past an edge, each call scrolls an eighth of the overshoot
                // regardless of elapsed time. For example, 80 px beyond the edge scrolls 10 px.
                return viewSizeOutOfBounds/8;
            }
        });

        itemTouchHelper.attachToRecyclerView(this);
    }

    @Override public void draw(Canvas c) {
        super.draw(c);

        DrawHelper.drawOverlay(this, c);
    }

    class EditAdapter extends RecyclerView.Adapter {

        ArrayList<Bookmark> bookmarks;

        @Override
        public int getItemCount() {
            // bookmarks stays null until loadBookmarks runs, so the list has no rows before
            // setupEditMode.
            return bookmarks == null ? 0 : bookmarks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookmark((EditViewHolder)holder, position);
        }

        public void bindBookmark(final EditViewHolder holder, final int pos) {
            final Bookmark bookmark=bookmarks.get(pos);

            holder.titleView.setText(bookmark.title);

            holder.urlView.setText(bookmark.url);

            holder.bookmark=bookmark;

            // Dragging starts on the handle's first touch-down rather than after a long press.
            // Returning true consumes that down event.
            holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holder);
                        return true;
                    }
                    return false;
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is found at click time because drags and earlier deletes may have
                    // shifted rows since this one was bound. Only the working list changes until
                    // save.
                    int index=bookmarks.indexOf(bookmark);

                    bookmarks.remove(index);

                    notifyItemRemoved(index);
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit-page fields and buttons are single activity views shared by all
                    // rows. Each click therefore re-sets the OK and cancel listeners, replacing
                    // those left by an earlier row.
                    EditText editTitle=(EditText)getBrowserActivity().findViewById(R.id.edit_bookmark_title);

                    EditText editUrl=(EditText)getBrowserActivity().findViewById(R.id.edit_bookmark_url);

                    editTitle.setText(bookmark.title);

                    editUrl.setText(bookmark.url);

                    getBrowserActivity().findViewById(R.id.edit_bookmark_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getBrowserActivity().showPage(R.id.page_edit_bookmarks);
                        }
                    });

                    getBrowserActivity().findViewById(R.id.edit_bookmark_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Changes the Bookmark object in place, then looks up its current
                            // position so only that row rebinds.
                            bookmark.title=editTitle.getText().toString();

                            bookmark.url=editUrl.getText().toString();

                            int index=bookmarks.indexOf(bookmark);

                            notifyItemChanged(index);

                            getBrowserActivity().showPage(R.id.page_edit_bookmarks);
                        }
                    });

                    // The page is switched only after its fields and buttons are set up.
                    getBrowserActivity().showPage(R.id.page_edit_bookmark);
                }
            });
        }

        public EditViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_edit_item, parent, false);

            return new EditViewHolder(view);
        }

        void loadBookmarks() {
            // The ArrayList is new, so reorders and deletes leave the activity's own list alone
            // until saveBookmarks.
            bookmarks=new ArrayList<>(getBrowserActivity().bookmarks.getBookmarks());
        }
    }

    /**
     * bookmark is set at bind time. onMove reads it to know which element to move, and the delete
     * and edit listeners capture the same object.
     */
    public class EditViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView urlView;

        View dragHandle;

        View deleteButton;

        View editButton;

        Bookmark bookmark;

        public EditViewHolder(View itemView) {
            super(itemView);

            titleView=(TextView)itemView.findViewById(R.id.title);

            urlView=(TextView)itemView.findViewById(R.id.url);

            dragHandle=itemView.findViewById(R.id.drag_handle);

            deleteButton=itemView.findViewById(R.id.delete_button);

            editButton=itemView.findViewById(R.id.edit_button);
        }
    }

    /**
     * Reloads the working list on each call, so reorders and deletes that were never saved are
     * dropped. It then rebinds both page buttons.
     */
    public void setupEditMode() {
        adapter.loadBookmarks();

        adapter.notifyDataSetChanged();

        getBrowserActivity().findViewById(R.id.edit_bookmarks_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBrowserActivity().showPage(R.id.page_bookmarks);
            }
        });

        getBrowserActivity().findViewById(R.id.edit_bookmarks_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the store is replaced before refreshBookmarks re-queries it, and
                // only then does the view go back to the bookmarks page.
                saveBookmarks();

                getBrowserActivity().bookmarkList.refreshBookmarks();

                getBrowserActivity().goBookmarks(null);
            }
        });
    }

    void saveBookmarks() {
        getBrowserActivity().bookmarks.replaceBookmarks(adapter.bookmarks);
    }

    /**
     * Requires the view to have been inflated with a BrowserActivity as its context; any other
     * context throws ClassCastException here.
     */
    BrowserActivity getBrowserActivity() {
        return ((BrowserActivity)getContext());
    }
}
