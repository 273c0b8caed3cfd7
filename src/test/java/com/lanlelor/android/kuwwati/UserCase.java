package com.lanlelor.android.kuwwati;

import android.support.v7.widget.RecyclerView;

import com.lanlelor.android.adapters.SelectProfViewHolder;
import com.lanlelor.android.testing.AppTest;
import com.lanlelor.android.testing.Backend;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.ArrayList;
import java.util.List;

import static com.lanlelor.android.testing.Backend.json;
import static com.lanlelor.android.testing.Backend.pointer;

/**
 * Base of the user side's tests: a logged-in user (app language ar) and the professionals a test makes,
 * switched to inactive after it, so that repeated runs on one database stay fast.
 */
abstract class UserCase extends AppTest {

    private final List<String> made = new ArrayList<>();
    String userId;
    String email;

    @After
    public void retireProfessionals() {
        for (String id : made) {
            Backend.rest("PUT", "classes/Professional/" + id, json("isActive", false));
        }
    }

    /** A verified user with a complete profile and this balance, logged in; answers the user's id. */
    String logInNewUser(double balance) {
        ParseUser user = logInNewUser(json("fullname", "sara ahmad", "profileComplete", true,
                "sex", "female", "appLanguage", "ar"));
        userId = user.getObjectId();
        email = user.getEmail();
        Backend.setBalance(userId, balance);
        return userId;
    }

    /** An active professional made for this test, able to answer RequestType5 unless fields name his abilities. */
    String professional(String name, JSONObject fields) throws Exception {
        if (!fields.has("abilities")) {
            fields.put("abilities", new JSONArray().put("RequestType5"));
        }
        String id = Backend.newProfessional(name, fields);
        made.add(id);
        return id;
    }

    /** Taps "choose a professional" on a filled request; answers the selection once it lists professionals. */
    SelectProfessionalActivtiy chooseProfessional(UploadActivity upload) {
        upload.findViewById(R.id.upload_choose_prof).performClick();
        SelectProfessionalActivtiy select = next(upload, SelectProfessionalActivtiy.class, 10);
        RecyclerView list = select.findViewById(R.id.select_professional_list_view);
        waitFor("the professionals", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30);
        return select;
    }

    /** The row of the named professional, scrolled to as a user would. */
    static SelectProfViewHolder rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            SelectProfViewHolder holder = (SelectProfViewHolder) holderAt(list, i);
            if (name.equals(holder.name.getText().toString())) {
                return holder;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** How many rows of the class tie this user to the professional. */
    int follows(String className, String prof) {
        return Backend.find(className, json("user_obj", pointer("_User", userId),
                "professional_obj", pointer("Professional", prof))).length();
    }

    /** The push channels the installation is subscribed to. */
    static List<Object> channels() {
        List<Object> list = ParseInstallation.getCurrentInstallation().getList("channels");
        return list != null ? list : new ArrayList<>();
    }
}
