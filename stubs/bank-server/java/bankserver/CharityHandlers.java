// The bank-server stand-in: charity crowdfunding projects and their summary. A project is
// successful once its funds reach its goal; the summary adds up the projects.
package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class CharityHandlers {
    static class Project {
        String id, title, description;
        long goal, funded, backers;
    }

    private final List<Project> projects = new ArrayList<>();

    CharityHandlers(BankServer server) {
        server.route("charity/projects", this::projects);
        server.route("charity/summary", this::summary);
        add("School library", "Books for a village school", 200_000_000, 200_000_000, 130);
        add("Clean water", "A well for a village", 900_000_000, 350_000_000, 210);
        add("Winter clothes", "Coats for 300 children", 150_000_000, 160_000_000, 95);
    }

    private void add(String title, String description, long goal, long funded, long backers) {
        Project p = new Project();
        p.id = String.valueOf(projects.size() + 1); p.title = title; p.description = description;
        p.goal = goal; p.funded = funded; p.backers = backers;
        projects.add(p);
    }

    /** {"successful": true} lists the projects that reached their goal, else the open ones. */
    Object projects(BankServer.Request r) {
        boolean successful = "true".equals(r.str("successful"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Project p : projects)
            if (successful == p.funded >= p.goal)
                list.add(map("id", p.id, "project_id", p.id, "title", p.title, "description", p.description,
                        "image_url", "https://127.0.0.1:8443/media/charity/" + p.id + ".png",
                        "link", "https://127.0.0.1:8443/charity/project/" + p.id));
        return map("projects", list);
    }

    Object summary(BankServer.Request r) {
        long backers = 0, funded = 0;
        int successful = 0;
        for (Project p : projects) {
            backers += p.backers;
            funded += p.funded;
            if (p.funded >= p.goal) successful++;
        }
        return map("backer_count", backers, "funded_amount", funded, "successful_project_count", successful);
    }
}
