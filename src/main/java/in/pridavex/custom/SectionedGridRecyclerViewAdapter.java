/*
 * Merges full-width section header rows into a base adapter's items for a grid. setSections sorts
 * the sections by base position and stores each under its shifted position in this adapter; the
 * span lookup, view type, id and bind calls first ask isSectionHeaderPosition, and otherwise map
 * the grid position back to a base position by subtracting the headers at or before it. Base view
 * types are shifted up by one so that 0 stays free for headers. Changes in the base adapter reach
 * this adapter only while it is attached to a RecyclerView, and each one is passed on as a full
 * refresh.
 */
package in.pridavex.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a full-width header row before each section. The base adapter
 * keeps its own positions: it is bound with the position of its item, not of the grid row.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType adds one to every base view type so that a base type of 0 does not read as a
     * header; onCreateViewHolder takes the one off again.
     */
    private static final int SECTION_TYPE = 0;
    /**
     * Used only when the RecyclerView comes without a layout manager.
     */
    private static final int DEFAULT_SPAN_COUNT = 3;

    private final LayoutInflater mInflater;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /* Sections keyed by their position in this adapter, in ascending order. */
    private final SparseArray<Section> mSections = new SparseArray<Section>();

    /**
     * Even range changes become a full refresh, since an insertion or removal in the base adapter
     * shifts the positions of all later items and headers here.
     */
    private final RecyclerView.AdapterDataObserver mBaseObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    /**
     * Gives the RecyclerView a 3-column GridLayoutManager when it has no layout manager, and makes
     * the header rows span all the columns of its grid.
     */
    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        // A null context falls back to the RecyclerView's own.
        mInflater = LayoutInflater.from(context != null ? context : recyclerView.getContext());
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), DEFAULT_SPAN_COUNT));
        }
        // With any other layout manager no span lookup is set, and headers take one cell like the
        // items.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns, a header reports span size 3 and fills its row, while an
                    // item reports 1.
                    return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * firstPosition is a base adapter position; sectionedPosition is written by setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    /**
     * Sections start at the base position given; they are sorted by it.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        if (sections != null) {
            // The caller's array keeps its order, but the Section objects are shared and get their
            // sectionedPosition written.
            Section[] sorted = sections.clone();
            Arrays.sort(sorted, new Comparator<Section>() {
                @Override
                public int compare(Section first, Section second) {
                    return first.firstPosition == second.firstPosition ? 0 : (first.firstPosition < second.firstPosition ? -1 : 1);
                }
            });
            // Each earlier header pushes the later ones down by one. Sections at base 0 and 4 land
            // at 0 and 5: row 0 is a header, rows 1 to 4 are base items 0 to 3, row 5 is a header
            // and row 6 is base item 4. Two sections at base 4 become consecutive headers at 5 and
            // 6.
            int offset = 0;
            for (Section section : sorted) {
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        // A section whose header falls past the end is not a header. With 4 base items and
        // sections at 0 and 4, the count is 5, so the key 5 is rejected.
        return position < getItemCount() && mSections.get(position) != null;
    }

    /**
     * Counts the headers whose key is at or below the position; keys ascend, so the loop stops at
     * the first larger one. With keys 0 and 5, position 6 gives 6 − 2 = base 4 and position 3
     * gives 3 − 1 = base 2.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.keyAt(i) > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered here and removed on detach, so the observer is held only while a RecyclerView
        // shows this adapter.
        mBaseAdapter.registerAdapterDataObserver(mBaseObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mBaseAdapter.unregisterAdapterDataObserver(mBaseObserver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = mInflater.inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Undoes the shift made in getItemViewType.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            // The base adapter binds with its own position, never the grid row.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index: the first header gets
        // MAX_VALUE, the second MAX_VALUE − 1.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    /**
     * The base items plus the headers of the sections that start within them; no headers show
     * for an empty base adapter.
     */
    @Override
    public int getItemCount() {
        // Only sections that start within the base items count. With 4 base items and sections at
        // 0, 4 and 9, the count is 4 + 1 = 5.
        int baseCount = mBaseAdapter.getItemCount();
        int headers = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition < baseCount) {
                headers++;
            }
        }
        return baseCount + headers;
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            // The title view is found by the id passed to the adapter's constructor, inside the
            // inflated header layout.
            title = (TextView) view.findViewById(textResourceId);
        }
    }
}
