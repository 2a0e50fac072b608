package com.norsanix.android.ui.common.fileselect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

/**
 * Lists one directory ("path" argument) through FileLoader and reports the tapped file to the
 * activity, which must implement Callbacks.
 */
public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<FileItem>> {

    public interface Callbacks {
        void onFileSelected(File file);
    }

    private FileListAdapter adapter;
    private String path;
    private Callbacks listener;

    public static FileListFragment newInstance(String path) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FileListAdapter(getActivity());
        path = getArguments() != null ? getArguments().getString("path") : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setListAdapter(adapter);
        setListShown(false);
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FileListAdapter fileAdapter = (FileListAdapter) l.getAdapter();
        if (fileAdapter != null) {
            listener.onFileSelected(fileAdapter.getFileItem(position).file);
        }
    }

    @Override
    public Loader<List<FileItem>> onCreateLoader(int id, Bundle args) {
        return new FileLoader(getActivity(), path);
    }

    @Override
    public void onLoadFinished(Loader<List<FileItem>> loader, List<FileItem> data) {
        adapter.setItems(data);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<FileItem>> loader) {
        adapter.clear();
    }
}
