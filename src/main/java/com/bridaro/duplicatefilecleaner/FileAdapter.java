/*
 * Binds FileItem rows into the duplicates list with the item_file layout, reusing recycled rows
 * through a ViewHolder kept in the view tag. Each row shows the name, type, size, date, a
 * shortened path, a selection icon and a marker that is visible only on the first file of each
 * duplicate group.
 */
package com.bridaro.duplicatefilecleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class FileAdapter extends ArrayAdapter<FileItem> {

    private Context context;

    public FileAdapter(Context context, int resource, List<FileItem> files) {
        super(context, resource, files);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // new row is inflated.
        View view = convertView;
        ViewHolder holder;
        FileItem file = getItem(position);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_file, null);

            holder = new ViewHolder();
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_size = view.findViewById(R.id.tv_size);
            holder.tv_date = view.findViewById(R.id.tv_date);
            holder.tv_path = view.findViewById(R.id.tv_path);
            holder.iv_selected = view.findViewById(R.id.iv_selected);
            holder.view_empty = view.findViewById(R.id.view_empty);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(file.getFileName());
        holder.tv_type.setText(file.getFileType());
        holder.tv_size.setText(file.getFileSize());
        holder.tv_date.setText(file.getFileDateModified());
        String path = Uri.parse(file.getFilePath()).getPath();
        // Colons in document IDs become slashes so the path reads like a folder path.
        path= path.replace(":", "/");

        // Everything up to and including the first "document" is cut off, and the match is
        // case-sensitive. Example: "/tree/primary:Pics/document/primary:Pics/a.jpg" becomes
        // "/tree/primary/Pics/document/primary/Pics/a.jpg", then "/primary/Pics/a.jpg".
        if (path.contains("document")) {
            int index = path.indexOf("document");
            path = path.substring(index + "document".length());
        }

        holder.tv_path.setText(path);

        // The icon is set in both branches because a recycled row may still show another item's
        // state.
        if (file.getIsSelected()) {
            holder.iv_selected.setImageResource(R.drawable.ic_selected);
        } else {
            holder.iv_selected.setImageResource(R.drawable.ic_empty);
        }

        // The marker is reset both ways for the same reason; it is shown only for entries flagged
        // as first in their group.
        if (!file.getColorFlagEnabled()) {
            holder.view_empty.setVisibility(View.GONE);
        } else {
            holder.view_empty.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_size;
        TextView tv_date;
        TextView tv_path;
        ImageView iv_selected;
        LinearLayout view_empty;
    }

}
