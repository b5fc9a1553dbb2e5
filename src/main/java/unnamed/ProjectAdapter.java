package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of charity projects: title and description. A row tap reports its position, except in a
 * list of successful (closed) projects.
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectHolder> {
    public final Context context;
    public final OnProjectClickListener listener;
    public final List<CharityProject> projects;
    public final boolean successful;

    public ProjectAdapter(Context context, OnProjectClickListener listener, List<CharityProject> projects, boolean successful) {
        this.context = context;
        this.listener = listener;
        this.projects = projects;
        this.successful = successful;
    }

    @NonNull
    @Override
    public ProjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProjectHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProjectHolder holder, int position) {
        CharityProject project = projects.get(position);
        holder.title.setText(project.getTitle());
        holder.description.setText(project.getDescription());
        if (successful || listener == null) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProjectClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    public static class ProjectHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView description;

        public ProjectHolder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            description = new TextView(row.getContext());
            row.addView(title);
            row.addView(description);
        }
    }
}
