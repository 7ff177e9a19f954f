/*
 * Registers users either with a phone-derived email and a password, or with a Google account. It
 * then stores a profile record under "Profile Data/<uid>" in Firebase Realtime Database and opens
 * MainActivity. The sign-up button runs validateData. When no image has been picked, validateData
 * goes straight to regUser; otherwise it first goes through uploadPassport, which stores the
 * picked image in Firebase Storage and copies its download URL into the passport, nid and
 * trade_license fields before calling regUser. Google sign-in runs processlogin, then
 * onActivityResult with request 101, then firebaseAuthWithGoogle, while the gallery picker returns
 * through onActivityResult with REQ and fills the bitmap that validateData checks.
 */
package com.zalnedex.probashjatra.signup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zalnedex.probashjatra.R;
import com.zalnedex.probashjatra.login.LoginActivity;
import com.zalnedex.probashjatra.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class SignUpActivity extends AppCompatActivity {
    EditText signUpPhoneInput, signUpNamedInput, signUpPasswordInput, reSignUpPasswordInput;
    Button signUpButton, googleSignUp;
    TextView tvLogin;
    ProgressBar progressBar2;

    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    GoogleSignInClient mGoogleSignInClient;
    ImageView imagePreView;

    /**
     * Filled by validateData and read later by regUser, so validateData must run before account
     * creation.
     */
    private  String name;
    private  String email;
    private  String password;
    private  String repassword;

    Button passportButton,nidButton,treadLiButton, registerButton, agentButton;
    ConstraintLayout nidVisiable, tredVisiable;
    TextView passportText;
    /**
     * One flag serves both password fields, so a toggle on either field flips the state that the
     * other field's next toggle reads.
     */
    boolean passwordVisible;

    //Profile Status or info

    private final int REQ =1;
    /**
     * Holds the image from the gallery picker; null means no document image was picked, and
     * validateData then skips the upload.
     */
    private Bitmap bitmap;

    /**
     * These start empty; uploadPassport sets all three to the same download URL, and both profile
     * writers store whatever values they hold at that moment.
     */
    String passport ="", nid="", trade_license="";


    //Data Upload

    private  StorageReference storageReference;
    /**
     * Uid of the signed-in user, used as the child key of the profile record.
     */
    String key ="";
    /**
     * Reused by regUser and firebaseAuthWithGoogle; each replaces it with a new map, fills it,
     * writes it and then clears it.
     */
    HashMap<String, Object>userMap = new HashMap<>();


    /**
     * A user who is already signed in is sent straight to MainActivity; this activity is not
     * finished, so it stays on the back stack.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser != null){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets up view references, the storage root, the Google sign-in client, and the click and
     * touch handlers; nothing is sent to Firebase until a button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mAuth = FirebaseAuth.getInstance();




        googleSignUp = findViewById(R.id.googleSignUp);
        signUpButton = findViewById(R.id.signUpButton);
        progressBar2 = findViewById(R.id.progressBar2);
        signUpPhoneInput = findViewById(R.id.signUpPhoneInput);
        signUpNamedInput = findViewById(R.id.signUpNamedInput);
        signUpPasswordInput = findViewById(R.id.signUpPasswordInput);
        reSignUpPasswordInput= findViewById(R.id.reSignUpPasswordInput);

        registerButton = findViewById(R.id.registerButton);
        agentButton = findViewById(R.id.agentButton);



        nidVisiable = findViewById(R.id.nidVisiable);
        tredVisiable = findViewById(R.id.tredVisiable);

        passportButton = findViewById(R.id.passportButton);
        nidButton = findViewById(R.id.nidButton);
        treadLiButton = findViewById(R.id.treadLiButton);
        imagePreView = findViewById(R.id.imagePreView);
        passportText = findViewById(R.id.passportText);


        //Data upload

        storageReference = FirebaseStorage.getInstance().getReference();
        // One dialog is shared by the upload steps: it is shown when the upload starts and
        // dismissed when the upload fails, when the URL arrives or when the URL request fails.
        progressDialog = new ProgressDialog(SignUpActivity.this);

        // All three document buttons open the same picker and write the same bitmap, so the image
        // picked last is the one that gets uploaded.
        passportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                imagePreView.setVisibility(View.VISIBLE);
            }
        });

        nidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                imagePreView.setVisibility(View.VISIBLE);
            }
        });
        treadLiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                imagePreView.setVisibility(View.VISIBLE);
            }
        });

        //Press ON working rules

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register mode hides the NID and trade-license rows and swaps the highlight
                // colours so that this button looks selected.
                nidVisiable.setVisibility(View.GONE);
                tredVisiable.setVisibility(View.GONE);
                registerButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.card_blue)));
                registerButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                agentButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black)));
                agentButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darker_gray_bg)));

            }
        });
        // Agent mode shows the NID and trade-license rows, sets the passport label text and moves
        // the highlight to the agent button.
        agentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nidVisiable.setVisibility(View.VISIBLE);
                tredVisiable.setVisibility(View.VISIBLE);
                passportText.setText("পাসপোর্ট");

                registerButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.darker_gray_bg)));
                agentButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.card_blue)));
                agentButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                registerButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black)));
            }
        });
        // Google sign in process

        googleSignUpProcess();

        // googleSignUpProcess has already run above, so processlogin finds mGoogleSignInClient
        // set.
        googleSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processlogin();
            }
        });

        // Validation errors appear on the input fields themselves; a valid form continues to the
        // upload or straight to account creation.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();


            }
        });

        tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        //Sign up password
        signUpPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift is tested, so the toggle fires when the touch ends over the
                // icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable; a lift whose x
                    // is within that drawable's width of the field's right edge counts as a tap on
                    // the eye icon. For example, with a right edge of 1000 and an icon width of
                    // 48, any x from 952 on counts.
                    if(event.getRawX() >= (signUpPasswordInput.getRight() - signUpPasswordInput.getCompoundDrawables()[2].getBounds().width())) {
                        // The cursor position is saved before the display mode switches and is put
                        // back afterwards, so the caret does not jump.
                        int selection = signUpPasswordInput.getSelectionEnd();

                        if(passwordVisible){
                            //set Drawable Image Here
                            signUpPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_visibility_off,0);
                            //For Hide Password
                            signUpPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordVisible = false;

                        }

                        else{
                            //set Drawable Image Here
                            signUpPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_visibility_on,0);
                            //For Show Password
                            signUpPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passwordVisible = true;


                        }

                        signUpPasswordInput.setSelection(selection);
                        // Returning true consumes the tap on the icon, while every other touch
                        // returns false and is handled normally by the field.
                        return true;
                    }
                }



                return false;
            }
        });
        //Re Sign Up Password
        reSignUpPasswordInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getRawX() >= (reSignUpPasswordInput.getRight() - reSignUpPasswordInput.getCompoundDrawables()[2].getBounds().width())) {
                        int selection = reSignUpPasswordInput.getSelectionEnd();

                        // This is the same toggle as on the first password field and it reads and
                        // writes the same passwordVisible flag.
                        if(passwordVisible){
                            //set Drawable Image Here
                            reSignUpPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_visibility_off,0);
                            //For Hide Password
                            reSignUpPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordVisible = false;

                        }

                        else{
                            //set Drawable Image Here
                            reSignUpPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_visibility_on,0);
                            //For Show Password
                            reSignUpPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passwordVisible = true;


                        }

                        reSignUpPasswordInput.setSelection(selection);
                        return true;
                    }
                }



                return false;
            }
        });
    }

    /**
     * The picked image comes back to onActivityResult with request code REQ.
     */
    private void openGallery() {
        Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImage,REQ);

    }

    /**
     * Checks the fields in order and stops at the first failure, marking that field with an error.
     * Only a fully valid form reaches regUser or uploadPassport, and the return value reports
     * whether it got that far.
     */
    private boolean validateData() {

        name = signUpNamedInput.getText().toString();
        email = signUpPhoneInput.getText().toString().concat("@gmail.com");
        password = signUpPasswordInput.getText().toString();
        repassword = reSignUpPasswordInput.getText().toString();


        if(TextUtils.isEmpty(name)){
            signUpNamedInput.setError("Provide your Name");
            return false;

        }else  if(signUpPhoneInput.length() < 11){
            // This compares the length of the field text, so any 11 or more characters pass,
            // digits or not.
            signUpPhoneInput.setError("Phone Number at last 11 digit");
            return false;

        }else if(password.length() < 6){
            signUpPasswordInput.setError("Provide password at last 6 Characters");
            return false;

        }else if(!password.equals(repassword)){
            reSignUpPasswordInput.setError("Password Would Not be matched");
            return false;



        } else{
           // With no picked image, the profile keeps empty document fields.
           if (bitmap == null){
               regUser();
           }else {
               uploadPassport ();
           }
        }

        return true;

    }

    /**
     * Compresses the picked bitmap to JPEG at quality 50, uploads it and then requests its
     * download URL; account creation starts only after that URL arrives.
     */
    private void uploadPassport() {
        progressDialog.setMessage("Uploading...");
        progressDialog.show();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,50,baos);
        byte[] finalImage = baos.toByteArray();
        final StorageReference filePath;
        // A random UUID file name under Passport keeps each upload from overwriting an earlier
        // file.
        filePath = storageReference.child("Passport").child(UUID.randomUUID()+".jpg");
        final UploadTask uploadTask = filePath.putBytes(finalImage);
        uploadTask.addOnCompleteListener(SignUpActivity.this, new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()){
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            filePath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    progressDialog.dismiss();
                                    // The one URL goes into all three document fields, whichever
                                    // button picked the image.
                                    passport = String.valueOf(uri);
                                    nid = String.valueOf(uri);
                                    trade_license = String.valueOf(uri);

                                    regUser();

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });
                }else {
                    // When the upload fails, the dialog closes and regUser is never called, so no
                    // account is created.
                    progressDialog.dismiss();
                    Toast.makeText(SignUpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Creates the Firebase Auth account from the email and password saved by validateData, and
     * hides the sign-up button while the call runs so it cannot be pressed again.
     */
    private void regUser() {
        progressBar2.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.GONE);
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            progressBar2.setVisibility(View.GONE);
                            signUpButton.setVisibility(View.VISIBLE);
                            Toast.makeText(SignUpActivity.this, "রেজিস্ট্রেশন সম্পূর্ণ হয়েছে", Toast.LENGTH_SHORT).show();

                            // The profile is written only when Auth reports a current user; after
                            // a successful createUserWithEmailAndPassword the new account is
                            // signed in.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                              DatabaseReference  ref = FirebaseDatabase.getInstance().getReference().child("Profile Data");
                                key = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                userMap = new HashMap<>();
                                userMap.put("uid", key);
                                userMap.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                userMap.put("name", name);
                                userMap.put("phone", signUpPhoneInput.getText().toString());
                                userMap.put("image", "");
                                userMap.put("passport", passport);
                                userMap.put("nid", nid);
                                userMap.put("trade_license", trade_license);
                                // updateChildren merges these keys into Profile Data/<uid> and
                                // leaves other keys there alone; the write is not awaited before
                                // MainActivity opens.
                                ref.child(key).updateChildren(userMap);
                                userMap.clear();



                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }


                        } else {

                            // On failure, such as an email that is already registered, the button
                            // comes back and a toast is shown.
                            progressBar2.setVisibility(View.GONE);
                            signUpButton.setVisibility(View.VISIBLE);

                            Toast.makeText(SignUpActivity.this, "রেজিস্ট্রেশন সম্পূর্ণ হয়নি আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Launches the Google account chooser; the result arrives in onActivityResult with request
     * code 101.
     */
    private void  processlogin(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 101);
    }

        // Google Sign in process

        private void googleSignUpProcess(){
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // Asks for an ID token for the web client id, which firebaseAuthWithGoogle turns into
            // a Firebase credential, and also for the user's email.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            }
            // getActivotyResult.......
        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            // Two request codes are handled here, 101 for Google sign-in and REQ for the gallery
            // picker; other codes do nothing here.
            super.onActivityResult(requestCode, resultCode, data);

            // for google sign in
                    if(requestCode ==101){
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                        try {
                            // getResult throws ApiException when the Google sign-in did not
                            // succeed, and a toast is shown instead of continuing.
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            firebaseAuthWithGoogle(account.getIdToken());

                        } catch (ApiException e) {
                            Toast.makeText(SignUpActivity.this, "Google Information get error" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                        }
            }

            // image picked from the gallery
            if (requestCode == REQ && resultCode == RESULT_OK) {

                // Only a pick that ended with RESULT_OK reaches this point, so data carries the
                // chosen image URI.
                Uri imageUri = data.getData();
                try{
                    // If reading the image fails, bitmap keeps its earlier value, which may be
                    // null, and the preview shows that value.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                }catch (IOException e){
                    e.printStackTrace();

                }

                imagePreView.setImageBitmap(bitmap);
            }
        }

         /**
          * Signs in to Firebase with the Google ID token, then writes a profile with the Google
          * display name, email and photo URL, an empty phone and whatever document URLs the fields
          * already hold.
          */
         private void firebaseAuthWithGoogle(String idToken) {
        progressBar2.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.GONE);
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            progressBar2.setVisibility(View.GONE);
                            signUpButton.setVisibility(View.VISIBLE);

                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                DatabaseReference ref;
                                ref = FirebaseDatabase.getInstance().getReference().child("Profile Data");
                                key = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                userMap = new HashMap<>();
                                userMap.put("uid", key);
                                userMap.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                                userMap.put("name", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                                userMap.put("phone", "");
                                Uri photoUrl = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl();
                                // A Google account without a photo stores an empty string instead
                                // of null.
                                userMap.put("image", photoUrl != null ? photoUrl.toString() : "");

                                userMap.put("passport", passport);
                                userMap.put("nid", nid);
                                userMap.put("trade_license", trade_license);
                                // This is the same merge write as in regUser, so signing in again
                                // with Google rewrites these keys, including the document fields,
                                // on an existing record.
                                ref.child(key).updateChildren(userMap);
                                userMap.clear();

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                            // This success toast is shown even when no current user is found and
                            // no profile is written.
                            Toast.makeText(SignUpActivity.this, "রেজিস্ট্রেশন সম্পূর্ণ হয়েছে", Toast.LENGTH_SHORT).show();
                        } else {
                            progressBar2.setVisibility(View.GONE);
                            signUpButton.setVisibility(View.VISIBLE);
                            // If sign in fails, display a message to the user.
                            Toast.makeText(SignUpActivity.this, "Problem found", Toast.LENGTH_SHORT).show();
                        }
                    }
     });
    }
}
