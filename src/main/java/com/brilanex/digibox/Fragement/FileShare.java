package com.brilanex.digibox.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.brilanex.digibox.R;
import com.brilanex.digibox.databinding.FragmentFileShareBinding;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FileShare#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FileShare extends Fragment {
    /**
     * Same argument keys as FileOverview, so both fragments can be built from the same file and
     * folder ids.
     */
    private static final String ARG_PARAM1 = "file_id";
    private static final String ARG_PARAM2 = "folder_id";

    private String fileId;
    private String folderId;

    /**
     * Set in onCreateView and null before it runs.
     */
    private FragmentFileShareBinding binding;

    public FileShare() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FileShare.
     */
    public static FileShare newInstance(String param1, String param2) {
        // The ids go into the arguments bundle so they survive re-creation of the fragment.
        FileShare fragment = new FileShare();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, both ids stay null.
        if (getArguments() != null) {
            fileId = getArguments().getString(ARG_PARAM1);
            folderId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_share, container, false);

        return binding.getRoot();
    }
}
