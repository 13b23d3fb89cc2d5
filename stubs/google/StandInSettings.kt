// Settings of the Google service stand-ins (no network is used): whether the player has a Google
// account to sign in with, and the consent the user gives. Defaults come from system properties:
// stub.signedIn (false), stub.consentRequired (false), stub.consentGiven (true), stub.consentError
// (false).
package google

object StandInSettings {
    var signedIn = System.getProperty("stub.signedIn", "false").toBoolean()
    var consentRequired = System.getProperty("stub.consentRequired", "false").toBoolean()
    var consentGiven = System.getProperty("stub.consentGiven", "true").toBoolean()
    var consentError = System.getProperty("stub.consentError", "false").toBoolean()
}
