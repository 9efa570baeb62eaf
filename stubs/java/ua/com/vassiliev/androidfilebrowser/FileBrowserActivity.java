// Stand-in for the android-file-browser library's FileBrowserActivity: a plain file picker built
// in code. It lists the current folder (folders first, marked "/", plus ".." to go up); tapping a
// folder opens it, tapping a file returns its absolute path under RETURN_FILE_PATH.
package ua.com.vassiliev.androidfilebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends Activity {
    public static final String EXTRA_DIRECTORY = "ua.com.vassiliev.androidfilebrowser.directoryPath";
    public static final String RETURN_FILE_PATH = "ua.com.vassiliev.androidfilebrowser.filePathRet";

    private static final String UP = "..";

    private File current;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_DIRECTORY);
        current = start != null ? new File(start) : Environment.getExternalStorageDirectory();

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(names.get(position)));
        setContentView(list);
        showFolder(current);
    }

    private void onEntryClicked(String name) {
        if (UP.equals(name)) {
            File parent = current.getParentFile();
            if (parent != null) {
                showFolder(parent);
            }
            return;
        }
        if (name.endsWith("/")) {
            showFolder(new File(current, name.substring(0, name.length() - 1)));
            return;
        }
        Intent result = new Intent();
        result.putExtra(RETURN_FILE_PATH, new File(current, name).getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    private void showFolder(File dir) {
        current = dir;
        setTitle(dir.getAbsolutePath());
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        File[] entries = dir.listFiles();
        if (entries != null) {
            for (File f : entries) {
                if (f.isDirectory()) {
                    folders.add(f.getName() + "/");
                } else {
                    files.add(f.getName());
                }
            }
        }
        folders.sort(String.CASE_INSENSITIVE_ORDER);
        files.sort(String.CASE_INSENSITIVE_ORDER);

        names.clear();
        if (dir.getParentFile() != null) {
            names.add(UP);
        }
        names.addAll(folders);
        names.addAll(files);
        adapter.notifyDataSetChanged();
    }
}
