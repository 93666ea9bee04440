package com.eltevik.club.client;

import android.app.Activity;

import com.eltevik.club.client.entity.Baike;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.entity.Recipe;
import com.eltevik.club.client.entity.Taboo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the knowledge job and rule tests. */
public abstract class KnowledgeTestBase extends ApiTestBase {

    /** The items of a knowledge list: "days:title" for articles and recipes, the title for others. */
    static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        for (Object o : adapter(a).getDatas()) {
            if (o instanceof Knowledge) {
                out.add(((Knowledge) o).getDays() + ":" + ((Knowledge) o).getTitle());
            } else if (o instanceof Baike) {
                out.add(((Baike) o).getTitle());
            } else if (o instanceof Taboo) {
                // A taboo is named by its item, not a title.
                out.add(((Taboo) o).getItem());
            } else {
                out.add(((Recipe) o).getDays() + ":" + ((Recipe) o).getName());
            }
        }
        return out;
    }

    /** How often the stand-in has counted word as searched. */
    int hotCount(String word) {
        // Read under the lock the tests also take when seeding, so the count is not read
        // mid-update.
        synchronized (api.store()) {
            for (JSONObject o : api.store().seedList("knowledge", "hotwords")) {
                if (word.equals(o.optString("word"))) {
                    return o.optInt("count");
                }
            }
        }
        // A word never searched counts as 0.
        return 0;
    }
}
