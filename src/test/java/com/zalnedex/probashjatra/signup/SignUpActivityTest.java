/*
 * Drives SignUpActivity and LoginActivity through Robolectric against the in-memory Firebase
 * Authentication and Realtime Database. Each test starts from a fresh FirebaseAuth and fills the
 * form through register. It waits on the main looper with idle and compares what was stored, read
 * by profile, with the map built by expected. The tests cover phone sign-up and its field checks,
 * the agent and register modes, picking and uploading a document, and the password icon. They also
 * cover Google sign-up, the redirect for a signed-in user and the login screen.
 */
package com.zalnedex.probashjatra.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalnedex.probashjatra.R;
import com.zalnedex.probashjatra.login.LoginActivity;
import com.zalnedex.probashjatra.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpActivityTest {
    private SignUpActivity activity;

    @Before
    public void startSignedOut() throws Exception {
        // Clearing the static instance makes the next getInstance build an empty FirebaseAuth, so
        // no account or current user carries over from another test. The database is not reset,
        // but each new account gets a random uid, so profiles never collide.
        Field auth = FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Each call overwrites all four fields, clicks sign-up and idles, so Firebase results and any
     * screen change have arrived when it returns.
     */
    private void register(String name, String phone, String password, String repassword) {
        field(R.id.signUpNamedInput).setText(name);
        field(R.id.signUpPhoneInput).setText(phone);
        field(R.id.signUpPasswordInput).setText(password);
        field(R.id.reSignUpPasswordInput).setText(repassword);
        activity.findViewById(R.id.signUpButton).performClick();
        idle();
    }

    /** The expected "Profile Data/<uid>" of the signed-in user; passport, nid and trade_license all hold document. */
    private static Map<String, Object> expected(String name, String phone, String image, String document) {
        // Reads uid and email from the current user, so it needs someone signed in; otherwise
        // getCurrentUser gives null and this throws.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("uid", user.getUid());
        profile.put("email", user.getEmail());
        profile.put("name", name);
        profile.put("phone", phone);
        profile.put("image", image);
        profile.put("passport", document);
        profile.put("nid", document);
        profile.put("trade_license", document);
        return profile;
    }

    private static Map<?, ?> profile() {
        // A one-element array lets the anonymous listener hand the value out, since a captured
        // local must be effectively final.
        Map<?, ?>[] profile = new Map[1];
        FirebaseDatabase.getInstance().getReference().child("Profile Data/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        profile[0] = snapshot.getValue(Map.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The listener's first call is posted to the main looper; idling runs it, so the return is
        // the stored map, or null where nothing is stored.
        idle();
        return profile[0];
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off Robolectric's record, so a later check on
        // the same activity sees the next intent or null.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registersWithPhoneAndPassword() {
        register("Rahim", "01712345678", "secret1", "secret1");
        assertEquals("01712345678@gmail.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(expected("Rahim", "01712345678", "", ""), profile());
        assertOpened(activity, MainActivity.class);

        // The same phone gives the same email, which is already taken, so a failure toast is
        // expected; the null below holds because assertOpened already took the first MainActivity
        // intent.
        register("Karim", "01712345678", "secret2", "secret2");
        assertEquals("রেজিস্ট্রেশন সম্পূর্ণ হয়নি আবার চেষ্টা করুন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachCheckStopsRegistrationWithAnErrorOnItsField() {
        // Each call breaks one rule and expects that field's error: an empty name, a ten-digit
        // phone, a five-character password, then unequal passwords.
        register("", "01712345678", "secret1", "secret1");
        assertNotNull(field(R.id.signUpNamedInput).getError());
        register("Rahim", "0171234567", "secret1", "secret1");
        assertNotNull(field(R.id.signUpPhoneInput).getError());
        register("Rahim", "01712345678", "12345", "12345");
        assertNotNull(field(R.id.signUpPasswordInput).getError());
        register("Rahim", "01712345678", "secret1", "secret2");
        assertNotNull(field(R.id.reSignUpPasswordInput).getError());
        // None of the four attempts may reach Firebase, so nobody is signed in at the end.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void agentModeShowsDocumentRowsAndRegisterModeHidesThem() {
        Button register = activity.findViewById(R.id.registerButton), agent = activity.findViewById(R.id.agentButton);
        int blue = activity.getColor(R.color.card_blue), gray = activity.getColor(R.color.darker_gray_bg);

        agent.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nidVisiable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tredVisiable).getVisibility());
        assertEquals("পাসপোর্ট", ((TextView) activity.findViewById(R.id.passportText)).getText().toString());
        assertEquals(blue, agent.getBackgroundTintList().getDefaultColor());
        assertEquals(gray, register.getBackgroundTintList().getDefaultColor());

        register.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.nidVisiable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tredVisiable).getVisibility());
        assertEquals(blue, register.getBackgroundTintList().getDefaultColor());
        assertEquals(gray, agent.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void pickedDocumentIsShownAndUploadedOnRegistration() throws Exception {
        ShadowActivity.IntentForResult pick = null;
        // All three document buttons must open the same image picker with request code 1; the loop
        // keeps the last intent to answer.
        for (int button : new int[] {R.id.nidButton, R.id.treadLiButton, R.id.passportButton}) {
            activity.findViewById(button).performClick();
            pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
            assertEquals(1, pick.requestCode);
        }
        // Robolectric's MediaStore answers getBitmap for any content Uri with a blank bitmap.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView preview = activity.findViewById(R.id.imagePreView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        register("Rahim", "01812345678", "secret1", "secret1");
        Map<?, ?> profile = profile();
        // The stored passport value is read back because its file name holds a random UUID;
        // expected then requires nid and trade_license to hold the same value.
        String document = (String) profile.get("passport");
        assertEquals(expected("Rahim", "01812345678", "", document), profile);
        // Requires a Passport folder and a 36-character name of hex digits and dashes, the UUID
        // form, ending in .jpg.
        assertTrue(document, document.matches(".*/Passport/[0-9a-f-]{36}\\.jpg"));
        // The file must begin with 0xFF 0xD8, the JPEG start marker, so the picked bitmap must be
        // saved as JPEG.
        try (FileInputStream jpeg = new FileInputStream(Uri.parse(document).getPath())) {
            assertEquals(0xFF, jpeg.read());
            assertEquals(0xD8, jpeg.read());
        }
        assertOpened(activity, MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void touch(EditText field, float x) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private void assertShown(EditText field, boolean shown) {
        assertEquals(shown ? HideReturnsTransformationMethod.class : PasswordTransformationMethod.class,
                field.getTransformationMethod().getClass());
        int icon = shown ? R.drawable.ic_visibility_on : R.drawable.ic_visibility_off;
        // Drawables loaded from one resource share a ConstantState, so this checks which icon sits
        // in the end slot, index 2.
        assertEquals(activity.getDrawable(icon).getConstantState(), field.getCompoundDrawables()[2].getConstantState());
    }

    @Test
    public void passwordIconShowsAndHidesThePasswordWithOneSharedFlag() {
        EditText password = field(R.id.signUpPasswordInput), repassword = field(R.id.reSignUpPasswordInput);
        // One pixel inside the right edge lands on the end icon; the first touch, at 0, checks
        // that a tap away from it changes nothing.
        float icon = password.getRight() - 1;

        touch(password, 0);
        assertShown(password, false);
        touch(password, icon);
        assertShown(password, true);
        touch(password, icon);
        assertShown(password, false);
        touch(repassword, icon);
        assertShown(repassword, true);
        // With one shared flag, the repassword tap left it at shown, so this tap flips it to
        // hidden; separate flags would show password here instead.
        touch(password, icon);
        assertShown(password, false);
    }

    private static String base64(String json) {
        // ID token parts are URL-safe Base64 without padding or line breaks, the form a JSON Web
        // Token uses.
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void googleSignUpSignsInTheGoogleUser() throws Exception {
        activity.findViewById(R.id.googleSignUp).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, signIn.requestCode);

        // A cancelled result carries no account, so an error toast is expected and nobody signed
        // in.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Information get error"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The token has a header, a claims part with sub, email, name and picture, and a signature
        // that is never checked; the account is keyed on sub.
        String idToken = base64("{\"alg\":\"RS256\"}") + "." + base64("{\"sub\":\"1045\",\"email\":\"rahim@example.com\","
                + "\"name\":\"Rahim Uddin\",\"picture\":\"https://example.com/rahim.png\"}") + ".signature";
        // The account carries the ID token; the Firebase user and profile expected below come from
        // that token's claims.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"tokenId\":\"" + idToken + "\",\"email\":\"rahim@example.com\","
                + "\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"1045\"}");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle();

        assertEquals("rahim@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // Name and picture come from the token, while phone and the documents stay empty.
        assertEquals(expected("Rahim Uddin", "", "https://example.com/rahim.png", ""), profile());
        assertOpened(activity, MainActivity.class);
    }

    @Test
    public void signedInUserGoesOnToMainActivity() {
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Creating the account also signs it in, so a new SignUpActivity finds a current user and
        // is expected to go straight to MainActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("01712345678@gmail.com", "secret1");
        assertOpened(Robolectric.buildActivity(SignUpActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void loginLinkOpensLoginWhichSignsInARegisteredPhone() {
        // Makes the account that the login below signs into, in the same phone-to-email form that
        // LoginActivity builds.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("01712345678@gmail.com", "secret1");
        activity.findViewById(R.id.tvLogin).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText phone = login.findViewById(R.id.loginPhoneInput), password = login.findViewById(R.id.loginPasswordInput);

        login.findViewById(R.id.loginButton).performClick();
        assertNotNull(phone.getError());

        phone.setText("01712345678");
        // A wrong password must show the failure toast and open no screen.
        password.setText("secret2");
        login.findViewById(R.id.loginButton).performClick();
        idle();
        assertEquals("লগইন হয়নি আবার চেষ্টা করুন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        idle();
        assertOpened(login, MainActivity.class);
    }
}
