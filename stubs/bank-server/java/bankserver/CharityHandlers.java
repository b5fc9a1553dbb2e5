// The bank-server stand-in: charity crowdfunding projects and their summary. A project is
// successful once its funds reach its goal; the summary adds up the projects. A donation
// (charity/payment, the app's ApiService.getPaymentResponse) moves the amount from the customer's
// deposit or card to the project's funds.
package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import static bankserver.BankServer.map;

public class CharityHandlers {
    static class Project {
        String id, title, description;
        long goal, funded, backers;
    }

    private final List<Project> projects = new ArrayList<>();
    private final BankServer server;

    CharityHandlers(BankServer server) {
        this.server = server;
        server.route("charity/projects", this::projects);
        server.route("charity/summary", this::summary);
        server.route("charity/payment", this::payment);
        add("School library", "Books for a village school", 200_000_000, 200_000_000, 130);
        add("Clean water", "A well for a village", 900_000_000, 899_950_000, 210);
        add("Winter clothes", "Coats for 300 children", 150_000_000, 160_000_000, 95);
        add("Hospital beds", "Ten beds for the children's ward", 400_000_000, 399_900_000, 170);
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

    /**
     * A donation (its body has no eauth): holder_type ACCOUNT takes a deposit with its owner's
     * mobile-bank password, CARD a card with its PIN, CVV2 and expiry (13 when refused); the amount
     * goes to the project.
     */
    Object payment(BankServer.Request r) throws BankError {
        Project p = null;
        for (Project x : projects) if (x.id.equals(r.required("project"))) p = x;
        if (p == null) throw new BankError(BankError.INVALID_REQUEST, "No such charity project.");
        long amount = r.num("amount");
        if (amount <= 0) throw new BankError(BankError.INVALID_REQUEST, "Invalid amount.");
        Bank.Account source;
        if ("ACCOUNT".equals(r.str("holder_type"))) {
            JsonObject account = r.body.getAsJsonObject("account");
            source = server.bank.find(account.get("deposit_number").getAsString());
            Bank.Customer owner = source == null ? null : server.bank.ownerOf(source);
            if (owner == null || !owner.password.equals(account.get("password").getAsString()))
                throw new BankError(BankError.AUTH_REJECTED, "Deposit or password refused.");
        } else {
            JsonObject card = r.body.getAsJsonObject("card");
            String pan = card.get("pan").getAsString();
            source = server.bank.find(pan);
            if (source == null || !pan.equals(source.pan)) throw new BankError(BankError.INVALID_REQUEST, "Card not issued by this bank.");
            if (!source.pin.equals(card.get("pin").getAsString()) || !source.cvv2.equals(card.get("cvv2").getAsString())
                    || !source.expireDate.equals(card.get("expire_month").getAsString() + card.get("expire_year").getAsString()))
                throw new BankError(BankError.AUTH_REJECTED, "Card PIN, CVV2 or expiry date refused.");
        }
        String reference = server.bank.reference();
        server.bank.debit(source, amount, "Donation to " + p.title, reference);
        p.funded += amount;
        p.backers++;
        return map("payment_reference", reference);
    }
}
