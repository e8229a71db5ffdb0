/*
 * Shows the current pet's notes as a list loaded from Parse, with a placeholder view when there
 * are none. onCreateView builds a query for Notes whose pet is the application's current pet,
 * newest first, and hands it to NotesAdaptor. It also registers the fragment as a load listener so
 * onLoaded can toggle the empty view. Tapping a row opens AddNote to edit that note, the options
 * menu opens it for a new note, and any successful return reloads the list. The overflow icon's
 * context menu deletes a note in the background behind a modal progress dialog, then either
 * reloads the list or shows the error in a Snackbar.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.AddNote;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.ParseUltimateRecyclerQueryAdapter;
import com.zennotor.petvet.models.Notes;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import in.pridavex.Common;

import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the {@link NotesFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class NotesFragment extends Fragment
        implements ParseUltimateRecyclerQueryAdapter.OnQueryLoadListener<Notes> {
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    final public static int NEW_NOTE_CODE = 1;
    /**
     * Request code used for both AddNote launches; onActivityResult reloads on RESULT_OK without
     * checking it.
     */
    final public static int FROM_NOTE_LIST = 1234;
    NotesAdaptor notesAdaptor;
    /**
     * Extra key whose value, NEW_NOTE or UPDATE_NOTE, marks each AddNote launch from this fragment
     * as an add or an edit.
     */
    public static final String START_FOR = "START_FOR";
    public static final String NEW_NOTE = "NEW_NOTE";
    public static final String UPDATE_NOTE = "UPDATE_NOTE";

    /**
     * These stay null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.notesRv) UltimateRecyclerView customUltimateRecyclerview;
    @Bind(R.id.emptyNotesListView) RelativeLayout emptyNotesView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Created once per view. It cannot be cancelled, so the user waits until the delete callback
     * dismisses it.
     */
    private ProgressDialog loading;

    public NotesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotesFragment.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment would not receive menu item selections such as
        // action_add_note.
        setHasOptionsMenu(true);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_notes, null);
        // This must run before the recycler view and empty view are used below, because the fields
        // are null until bound.
        ButterKnife.bind(this, v);


        linearLayoutManager = new LinearLayoutManager(getActivity());

        ParseQueryAdapter.QueryFactory<Notes> petsQueryFactory =
                new ParseQueryAdapter.QueryFactory<Notes>() {
                    // The current pet is read each time create() runs, so the query follows
                    // whichever pet is current at that moment.
                    public ParseQuery<Notes> create() {
                        ParseQuery<Notes> petsQuery = new ParseQuery<Notes>(Notes.class);
                        petsQuery.whereEqualTo("pet", PetVetApplication.getCurrentPet());
                        petsQuery.orderByDescending("createdAt");
                        // Notes with the same creation time are ordered by the most recently
                        // updated first.
                        petsQuery.addDescendingOrder("updatedAt");
                        return petsQuery;
                    }
                };

        loading = new ProgressDialog(getContext());
        loading.setMessage("Deleting Note...");
        loading.setCancelable(false);

        // The adapter is built with stable ids enabled.
        notesAdaptor = new NotesAdaptor(petsQueryFactory, true);

        customUltimateRecyclerview.setLayoutManager(linearLayoutManager);
        customUltimateRecyclerview.setAdapter(notesAdaptor);
        // The fragment itself receives load results, which lets onLoaded switch between the list
        // and the empty placeholder.
        notesAdaptor.addOnQueryLoadListener(this);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning false for any other item leaves it for the host activity or other fragments to
        // handle.
        switch(item.getItemId()){
            case R.id.action_add_note:
                Intent addNoteIntent = new Intent(getActivity(), AddNote.class);
                addNoteIntent.putExtra(START_FOR, NEW_NOTE);

                startActivityForResult(addNoteIntent, FROM_NOTE_LIST);

                return true;
            default:
                return false;
        }
    }

    public class NotesAdaptor extends ParseUltimateRecyclerQueryAdapter<Notes, ViewHolder> {
        public NotesAdaptor(ParseQueryAdapter.QueryFactory<Notes> factory, boolean hasStableIds) {
            super(factory, hasStableIds);
        }

        @Override
        public ViewHolder getViewHolder(View view) {
            return null;
        }

        /**
         * Each row is inflated from notes_item, using the parent only for layout params, because
         * RecyclerView adds the row view to the list itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // The last parameter "false" is important here.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.notes_item, viewGroup, false);

            return new NotesFragment.ViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The note and its id are stored on the holder on every bind, since holders are
            // reused. The click and delete handlers read them at click time, so they always act on
            // the note currently shown in that row.
            holder.note = getItem(position);
            holder.noteID = getItem(position).getObjectId();

            holder.name.setText(getItem(position).getNoteName());
            holder.content.setText(getItem(position).getNoteContent());

            // The creation date is formatted through Common.convertDateToString.
            holder.dateView.setText(Common.convertDateToString(getItem(position).getCreatedAt()));

            // With no attachment, the image is cleared; otherwise a reused holder would keep
            // showing the previous note's picture.
            if (getItem(position).getAttachment() != null) {
                Common.loadInBackground(getItem(position).getAttachment(), holder.attachment);
            } else {
                holder.attachment.setImageDrawable(null);
            }
        }
    }

    public void deleteNote(Notes notes){
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whatever the outcome.
        loading.show();

        notes.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                loading.dismiss();
                if (e == null) {
                    // On success the adapter reloads from its query, and onLoaded then updates the
                    // empty view.
                    notesAdaptor.loadObjects();
                } else {
                    // This exact server message is shown as a lack of permission; any other delete
                    // error is shown as it is, and the list stays as it was.
                    if ("object not found for update".equals(e.getMessage())){
                        Snackbar.make(getView(), "Sorry, you are not " +
                                "authorized to delete the pet’s profile.", Snackbar.LENGTH_INDEFINITE).show();
                    } else {
                        Snackbar.make(getView(), e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Inner (non-static) class, so its handlers can call deleteNote and startActivityForResult on
     * the enclosing fragment.
     */
    public class ViewHolder extends UltimateRecyclerviewViewHolder
            implements View.OnClickListener {
        @Bind(R.id.noteNameTv) TextView name;
        @Bind(R.id.noteContentTV) TextView content;
        @Bind(R.id.attachmentIv) ImageView attachment;
        @Bind(R.id.notesWidget) LinearLayout cardView;
        @Bind(R.id.editNoteBtn) TextView dateView;
        @Bind(R.id.overflow)
        ImageView overflow;

        String noteID;
        Notes note;

        /**
         * Extra key carrying the edited note's object id to AddNote.
         */
        public static final String NOTE_ID = "NOTEID";

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // A tap anywhere on the card opens the note for editing through onClick below.
            cardView.setOnClickListener(this);

            overflow.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This opens the menu built by the listener below on a plain tap of
                            // the overflow icon, not only on a long press.
                            v.showContextMenu();
                        }
                    });

            overflow.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(
                        ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The menu is rebuilt each time it opens, and its single Delete item removes
                    // whichever note is bound to this holder at that moment.
                    MenuItem deleteMenu = menu.add("Delete");

                    deleteMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            deleteNote(note);
                            return true;
                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), AddNote.class);
            intent.putExtra(START_FOR, UPDATE_NOTE);
            intent.putExtra(NOTE_ID, this.noteID);
            // The note object is handed over through the application as well as by id in the
            // intent.
            PetVetApplication.setCurrentNote(note);
            // Launched from the fragment rather than its activity, so the result arrives in this
            // fragment's onActivityResult.
            startActivityForResult(intent, FROM_NOTE_LIST);
        }
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(List<Notes> list, Exception e) {
        // Only the list size decides: an empty result shows the placeholder and any other hides
        // it; the exception argument is not used.
        if (list.size() > 0) {
            emptyNotesView.setVisibility(View.GONE);
        }else{
            emptyNotesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result reloads the list, whatever the request code: a new note or an
        // edited one.
        if (Activity.RESULT_OK == resultCode) {
            notesAdaptor.loadObjects();
        }
    }
}
