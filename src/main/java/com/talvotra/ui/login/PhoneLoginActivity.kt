/*
 * Runs phone-number sign-in: the user picks a country code and types a number, the activity asks
 * Firebase PhoneAuthProvider to send an SMS, and then either the user types the code or Firebase
 * completes verification by itself. The credential that results is handed to UserAuthViewModel.
 * The callbacks object built in onCreate receives each verification outcome and maps it to a
 * STATE_ constant, which updateUI turns into panel visibility, status text and dialogs. The fields
 * storedVerificationId and resendToken are filled by onCodeSent and read later by the Continue and
 * Resend buttons. The view model's LiveData closes the loop: a true hasPhoneCredential opens
 * MainActivity, and a non-blank loginError hides the spinner and shows a dialog.
 */
package com.talvotra.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.IxvaVio.R
import com.airbnb.lottie.LottieAnimationView
import com.talvotra.MainActivity
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.hbb20.CountryCodePicker
import java.util.concurrent.TimeUnit

/** Firebase Authentication using a phone number. */
class PhoneLoginActivity : AppCompatActivity() {
    /**
     * Tag passed to the Log calls in this class.
     */
    private val logTag = "CARROT-PhoneLoginActivity"

    private lateinit var auth: FirebaseAuth

    /**
     * Filled by onCodeSent; while it is still null, the Resend button's let block skips the resend
     * and the tap is only logged.
     */
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * Set to true just before verifyPhoneNumber is called and back to false in
     * onVerificationCompleted or onVerificationFailed. onStart reads it to decide whether to start
     * a request, and it is written to the saved-state bundle.
     */
    private var verificationInProgress = false
    /**
     * Replaced by the id from onCodeSent, which verifyPhoneNumberWithCode pairs with the typed
     * code to build a credential.
     */
    private var storedVerificationId: String? = ""

    /**
     * Assigned at the end of onCreate and passed to every verifyPhoneNumber request, so both
     * startPhoneNumberVerification and resendVerificationCode depend on onCreate having run first.
     */
    private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

    /**
     * viewModels() scopes the model to this activity, so its LiveData outlives configuration
     * changes.
     */
    private val userAuthViewModel: UserAuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = Firebase.auth
        setContentView(R.layout.activity_phone_login)

        // The screen starts with only the phone-number panel visible; updateUI swaps the two
        // panels as the state changes.
        val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
        panelEnterPhoneNumber.visibility = View.VISIBLE
        val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
        panelEnterConfirmationCode.visibility = View.INVISIBLE

        // Observed with the activity as lifecycle owner. A true value means the sign-in or link
        // succeeded, so the screen hands over to MainActivity.
        userAuthViewModel.hasPhoneCredential.observe(this@PhoneLoginActivity) { isPhoneCredentialAvailable ->
            if (isPhoneCredentialAvailable) {
                runOnUiThread {
                    goToMainActivity()
                }
            }
        }
        // A non-blank error ends the wait begun by startPhoneNumberVerification or
        // verifyPhoneNumberWithCode; null or blank values are ignored.
        userAuthViewModel.loginError.observe(this@PhoneLoginActivity) { errorMessage ->
            if (errorMessage != null && !errorMessage.isBlank()) {
                runOnUiThread {
                    // Hide wait animation
                    val waitFrame = findViewById<FrameLayout>(R.id.waitFrame)
                    val waitAnimation = findViewById<LottieAnimationView>(R.id.waitAnimation)
                    showWaitAnimation(waitFrame, waitAnimation, false)
                    showMessage(getString(R.string.text_error), errorMessage)
                }
            }
        }

        // Set up form elements
            // Send code button listener
        val sendCodeButton = findViewById<Button>(R.id.btnSendCode)
        sendCodeButton.setOnClickListener {
            // Example: picker code 44 and typed 7700900123 give "+447700900123". No local format
            // check is done, so a bad number comes back through onVerificationFailed.
            val phoneNumber = enteredPhoneNumber()
            Log.d(logTag, "Send code button tapped. Phone=" + phoneNumber)
            startPhoneNumberVerification(phoneNumber)
        }

            // Continue button listener
        val continueButton = findViewById<Button>(R.id.btnContinue)
        continueButton.setOnClickListener {
            val code = findViewById<EditText>(R.id.txtConfirmationCode).text.toString()
            Log.d(logTag, "Continue button tapped")
            // An empty code never reaches Firebase; the error appears inline in the status line
            // instead of in a dialog.
            if (TextUtils.isEmpty(code)) {
                findViewById<TextView>(R.id.txtErrorOutput).text = getString(R.string.code_cannot_be_empty)
                return@setOnClickListener
            }
            verifyPhoneNumberWithCode(storedVerificationId, code)
        }

            // Resend code button listener
        val resendCodeButton = findViewById<Button>(R.id.btnResendCode)
        resendCodeButton.setOnClickListener {
            Log.d(logTag, "Resend code button tapped")
            val phoneNumber = enteredPhoneNumber()
            // Resending needs the token from an earlier onCodeSent, so a tap before any code was
            // sent does nothing beyond logging.
            resendToken?.let { token ->
                Log.d(logTag, "Resend code button tapped. Phone=" + phoneNumber + ". resendToken=" + resendToken)
                resendVerificationCode(phoneNumber, token)
            }
        }

        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Reached when Firebase verifies the number without the user typing a code. It shows
            // the code if one is present and then signs in right away, without waiting for
            // Continue.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                Log.d(logTag, "onVerificationCompleted:" + credential)
                verificationInProgress = false
                updateUI(STATE_VERIFY_SUCCESS, credential)
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(logTag, "onVerificationFailed", e)
                verificationInProgress = false
                // Maps the exception type to a state. An invalid number returns to the phone
                // panel, an exceeded quota keeps the code panel and shows a dialog, and anything
                // else shows the generic failure.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    updateUI(STATE_INVALID_PHONE_NUMBER)
                } else if (e is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    updateUI(STATE_QUOTA_EXCEEDED)
                } else {
                    updateUI(STATE_VERIFY_FAILED)
                }
            }

            // Storing both values here is what gives Continue and Resend something to work with.
            // The panel switch is posted to the main thread.
            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                Log.d(logTag, "onCodeSent:" + verificationId)
                storedVerificationId = verificationId
                resendToken = token
                this@PhoneLoginActivity.runOnUiThread {
                    updateUI(STATE_CODE_SENT)
                }
            }
        }
    }

    /**
     * finish() removes this screen, so Back from MainActivity does not lead here again.
     */
    private fun goToMainActivity() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    /**
     * Back always moves on to MainActivity instead of closing the screen.
     */
    override fun onBackPressed() {
        goToMainActivity()
    }

    override fun onStart() {
        super.onStart()
        // Resets the panels from the current user and credential state before deciding whether to
        // start verification.
        updateUI(auth.currentUser)
        // If the phone field holds non-blank text and no request is pending, verification starts
        // again without a tap.
        if (!verificationInProgress && hasPhoneNumberEntry()) {
            startPhoneNumberVerification(enteredPhoneNumber())
        }
    }

    private fun enteredPhoneNumber(): String {
        // Joins "+", the picker's numeric code and the raw field text, with no trimming or
        // separators.
        return "+" + findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCode + findViewById<EditText>(R.id.txtPhoneNumber).text
    }

    private fun hasPhoneNumberEntry() : Boolean {
        val phoneText = findViewById<EditText>(R.id.txtPhoneNumber).text.toString()
        // Trims first, so a field holding only spaces counts as empty.
        return !TextUtils.isEmpty(phoneText.trim())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onRestoreInstanceState under the same key.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verificationInProgress)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        verificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS)
    }

    protected override fun onResume() {
        super.onResume()
        // Hide wait animation
        val waitFrame = findViewById<FrameLayout>(R.id.waitFrame)
        val waitAnimation = findViewById<LottieAnimationView>(R.id.waitAnimation)
        // Clears any spinner still visible when the activity returns to the foreground.
        showWaitAnimation(waitFrame, waitAnimation, false)
    }

    private fun startPhoneNumberVerification(phoneNumber: String) {
        // Show wait animation
        val waitFrame = findViewById<FrameLayout>(R.id.waitFrame)
        val waitAnimation = findViewById<LottieAnimationView>(R.id.waitAnimation)
        showWaitAnimation(waitFrame, waitAnimation, true)
        // The 60-second timeout bounds SMS auto-retrieval, and setActivity ties the callbacks to
        // this activity.
        val options = PhoneAuthOptions.newBuilder(Firebase.auth)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(callbacks)
            .build()
        // Set before the request so that any callback arriving afterwards can reset it.
        verificationInProgress = true
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /**
     * A null id shows a dialog instead of calling Firebase. Any exception from building the
     * credential is caught and its message is shown, so the spinner is only started once a
     * credential exists.
     */
    private fun verifyPhoneNumberWithCode(verificationId: String?, code: String) {
        if (verificationId == null) {
            showMessage(getString(R.string.text_carrot), "Error validating SMS verification code")
        } else {
            try {
                val credential = PhoneAuthProvider.getCredential(verificationId, code)
                // Set and show wait animation
                val waitFrame = findViewById<FrameLayout>(R.id.waitFrame)
                val waitAnimation = findViewById<LottieAnimationView>(R.id.waitAnimation)
                showWaitAnimation(waitFrame, waitAnimation, true)
                signInWithPhoneAuthCredential(credential)
            } catch (ex: Exception) {
                showMessage(getString(R.string.text_carrot), ex.localizedMessage ?: "Error verifying phone number with code")
            }
        }
    }

    /**
     * Uses the same options as the first request, plus the token from the previous onCodeSent so
     * that Firebase sends a fresh SMS. Unlike startPhoneNumberVerification, it neither shows the
     * spinner nor sets verificationInProgress.
     */
    private fun resendVerificationCode(phoneNumber: String, token: PhoneAuthProvider.ForceResendingToken?) {
        val optionsBuilder = PhoneAuthOptions.newBuilder(Firebase.auth)
            .setPhoneNumber(phoneNumber)       // Phone number to verify
            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
            .setActivity(this)                 // Activity (for callback binding)
            .setCallbacks(callbacks)         // OnVerificationStateChangedCallbacks
        if (token != null) {
            optionsBuilder.setForceResendingToken(token) // Force resending token
        }
        PhoneAuthProvider.verifyPhoneNumber(optionsBuilder.build())
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // With a user already signed in, the phone credential is attached to that account;
        // otherwise it is used to sign in. Either result comes back through hasPhoneCredential or
        // loginError.
        if (Firebase.auth.currentUser != null) {
            userAuthViewModel.addCredential(credential)
        } else {
            userAuthViewModel.loginWithCredential(credential)
        }
    }

    private fun signOut() {
        auth.signOut()
        updateUI(STATE_INITIALIZED)
    }

    private fun updateUI(user: FirebaseUser?) {
        // Both a signed-in user and a true credential flag are needed to skip straight to
        // MainActivity. A flag that has not been set yet reads as null, which fails the == true
        // check and resets the form to phone entry.
        if (user != null && userAuthViewModel.hasPhoneCredential.value == true) {
            updateUI(STATE_SIGNIN_SUCCESS)
        } else {
            updateUI(STATE_INITIALIZED)
        }
    }
    /**
     * Every state first hides the spinner, so callers need not stop it themselves. cred is read
     * only by STATE_VERIFY_SUCCESS.
     */
    private fun updateUI(uiState: Int, cred: PhoneAuthCredential? = null) {
        // Hide wait animation
        val waitFrame = findViewById<FrameLayout>(R.id.waitFrame)
        val waitAnimation = findViewById<LottieAnimationView>(R.id.waitAnimation)
        showWaitAnimation(waitFrame, waitAnimation, false)
        when (uiState) {
            STATE_INITIALIZED -> {
                // Initialized state, show only the phone number field and start button
                val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
                panelEnterPhoneNumber.visibility = View.VISIBLE
                val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
                panelEnterConfirmationCode.visibility = View.INVISIBLE

                val txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumber)
                txtPhoneNumber.requestFocus()
            }
            STATE_CODE_SENT -> {
                // Code sent state, show the verification field, the verify button and the resend button
                val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
                panelEnterPhoneNumber.visibility = View.INVISIBLE
                val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
                panelEnterConfirmationCode.visibility = View.VISIBLE

                val txtConfirmationCode = findViewById<EditText>(R.id.txtConfirmationCode)
                txtConfirmationCode.requestFocus()

                val dispCodeSent = findViewById<TextView>(R.id.txtErrorOutput)
                dispCodeSent.text = getText(R.string.status_code_sent)
            }
            STATE_VERIFY_FAILED -> {
                // Verification has failed, show the confirmation code panel and error messages
                val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
                panelEnterPhoneNumber.visibility = View.INVISIBLE
                val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
                panelEnterConfirmationCode.visibility = View.VISIBLE
                val dispVerificationFailed = findViewById<TextView>(R.id.txtErrorOutput)
                dispVerificationFailed.text = getString(R.string.status_verification_failed)
                showMessage(getString(R.string.text_carrot), getString(R.string.status_verification_failed))
            }
            STATE_VERIFY_SUCCESS -> {
                // Verification has succeeded, proceed to firebase sign in
                // Set the verification text based on the credential
                if (cred != null) {
                    if (cred.smsCode != null) {
                        val dispVerificationCode = findViewById<TextView>(R.id.txtErrorOutput)
                        dispVerificationCode.text = cred.smsCode
                    } else {
                        val dispVerificationCode = findViewById<TextView>(R.id.txtErrorOutput)
                        dispVerificationCode.text = getText(R.string.signin_error)
                    }
                }
            }
            STATE_SIGNIN_SUCCESS -> {
                // Sign-in has succeeded, proceed directly to the main screen
                goToMainActivity()
            }
            STATE_SIGNIN_FAILED ->
                // Sign-in has failed, display error message "Sign in failed"
                findViewById<TextView>(R.id.txtErrorOutput).text = getText(R.string.status_sign_in_failed)
            STATE_QUOTA_EXCEEDED -> {
                // Quota exceeded, show the confirmation code panel and error messages
                val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
                panelEnterPhoneNumber.visibility = View.INVISIBLE
                val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
                panelEnterConfirmationCode.visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtErrorOutput).text = getString(R.string.login_quota_exceeded)
                showMessage(getString(R.string.text_carrot), getString(R.string.login_quota_exceeded))
            }
            STATE_INVALID_PHONE_NUMBER -> {
                // Invalid phone number, show error message and the phone number panel
                val panelEnterPhoneNumber = findViewById<LinearLayout>(R.id.panelEnterPhoneNumber)
                panelEnterPhoneNumber.visibility = View.VISIBLE
                val panelEnterConfirmationCode = findViewById<LinearLayout>(R.id.panelEnterConfirmationCode)
                panelEnterConfirmationCode.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txtErrorOutput).text = getString(R.string.login_invalid_phone_number)
                showMessage(getString(R.string.text_carrot), getString(R.string.login_invalid_phone_number))

            }
        }
    }

    fun showWaitAnimation(waitFrame: FrameLayout?, animationView: LottieAnimationView?, show: Boolean) {
        // The frame's current visibility serves as the record of whether the animation is on
        // screen; a hide request while the frame is already hidden changes nothing.
        val isAnimationCurrentlyShowing = waitFrame?.visibility == View.VISIBLE
        if (show && !isAnimationCurrentlyShowing) {
            // View changes go through runOnUiThread, so Firebase and LiveData callbacks can call
            // this from any thread.
            runOnUiThread {
                waitFrame?.visibility = View.VISIBLE
                animationView?.visibility = View.VISIBLE
                animationView?.playAnimation()
            }
        } else if (isAnimationCurrentlyShowing) {
            runOnUiThread {
                animationView?.cancelAnimation()
                animationView?.visibility = View.GONE
                waitFrame?.visibility = View.GONE
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, which passes true to
     * completion. An exception while building or showing it is logged and not rethrown.
     */
    fun showMessage(title: String, message: String, completion: ((Boolean) -> Unit)? = null) {
        runOnUiThread {
            try {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.text_ok)) { _, _ ->
                        completion?.invoke(true)
                    }
                val alert = builder.create()
                alert.setTitle(title)
                alert.show()
            } catch (ex: Exception) {
                Log.d(logTag, "Show message exception: " + ex.localizedMessage)
            }
        }
    }

    companion object {
        private const val TAG = "CARROT-PhoneAuthActivity"
        /**
         * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress"
        /**
         * Plain integer states matched by updateUI's when; only their distinctness matters.
         */
        private const val STATE_INITIALIZED = 1
        private const val STATE_CODE_SENT = 2
        private const val STATE_VERIFY_FAILED = 3
        private const val STATE_VERIFY_SUCCESS = 4
        private const val STATE_SIGNIN_FAILED = 5
        private const val STATE_SIGNIN_SUCCESS = 6
        private const val STATE_QUOTA_EXCEEDED = 7
        private const val STATE_INVALID_PHONE_NUMBER = 8
    }
}
