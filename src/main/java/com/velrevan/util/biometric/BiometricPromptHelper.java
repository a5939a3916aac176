/*
 * Wraps the platform BiometricPrompt behind a chain of checks. BiometricPromptBuilder collects a
 * context and four texts, and build() copies them into a helper whose fields never change.
 * authenticate then tests the device before showing the prompt. Each failed check ends the call
 * with exactly one BiometricCallback method. Otherwise the prompt's listeners forward every event
 * to the same callback through the context's main executor.
 */
package com.velrevan.util.biometric;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Shows the framework's BiometricPrompt (API 28) with the builder's texts and hands its outcome to
 * a BiometricCallback.
 */
public final class BiometricPromptHelper {
	/**
	 * Copied once from the builder, so builder calls made after build() don't reach this helper.
	 */
	private final Context context;
	private final String title;
	private final String subtitle;
	private final String description;
	private final String negativeButtonText;

	private BiometricPromptHelper(BiometricPromptBuilder builder) {
		this.context = builder.context;
		this.title = builder.title;
		this.subtitle = builder.subtitle;
		this.description = builder.description;
		this.negativeButtonText = builder.negativeButtonText;
	}

	/**
	 * Tells the callback what stops the prompt (SDK, hardware, enrolment, permission, in that
	 * order), or shows it.
	 */
	public final void authenticate(BiometricCallback callback) {
		// BiometricPrompt and Context.getMainExecutor exist only from API 28, so this return must
		// come before any use of them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			callback.onSdkVersionNotSupported();
			return;
		}
		// The order is hardware, then enrolment, then USE_BIOMETRIC. On a device with no sensor,
		// only onBiometricAuthenticationNotSupported is reported, even if the permission is
		// missing as well.
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
		if (!fingerprintManager.isHardwareDetected()) {
			callback.onBiometricAuthenticationNotSupported();
		} else if (!fingerprintManager.hasEnrolledFingerprints()) {
			callback.onBiometricAuthenticationNotAvailable();
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC)
				!= PackageManager.PERMISSION_GRANTED) {
			callback.onBiometricAuthenticationPermissionNotGranted();
		} else {
			// Unchecked exceptions from building or showing the prompt become
			// onBiometricAuthenticationInternalError with their message; checked exceptions are
			// not caught here.
			try {
				showPrompt(callback);
			} catch (RuntimeException e) {
				callback.onBiometricAuthenticationInternalError(e.getMessage());
			}
		}
	}

	/**
	 * Each call builds a new prompt. The CancellationSignal is not stored, so the session ends
	 * only through the prompt itself.
	 */
	private void showPrompt(final BiometricCallback callback) {
		new BiometricPrompt.Builder(context)
				.setTitle(title)
				.setSubtitle(subtitle)
				.setDescription(description)
				.setNegativeButton(negativeButtonText, context.getMainExecutor(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						callback.onAuthenticationCancelled();
					}
				})
				.build()
				.authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						callback.onAuthenticationError(errorCode, errString);
					}

					@Override
					public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
						callback.onAuthenticationHelp(helpCode, helpString);
					}

					@Override
					public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
						callback.onAuthenticationSuccessful();
					}

					@Override
					public void onAuthenticationFailed() {
						callback.onAuthenticationFailed();
					}
				});
	}

	/**
	 * Any text left unset stays null and is handed to the platform builder unchanged.
	 */
	public static final class BiometricPromptBuilder {
		private final Context context;
		private String title;
		private String subtitle;
		private String description;
		private String negativeButtonText;

		public BiometricPromptBuilder(Context context) {
			this.context = context;
		}

		public final BiometricPromptBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public final BiometricPromptBuilder setSubtitle(String subtitle) {
			this.subtitle = subtitle;
			return this;
		}

		public final BiometricPromptBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public final BiometricPromptBuilder setNegativeButtonText(String negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
			return this;
		}

		/**
		 * May be called more than once; each helper keeps the values set at that moment.
		 */
		public final BiometricPromptHelper build() {
			return new BiometricPromptHelper(this);
		}
	}
}
