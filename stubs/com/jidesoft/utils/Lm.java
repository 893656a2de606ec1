// Stand-in for the commercial toolkit's licence check (com.jidesoft.utils.Lm). It takes no key:
// nothing is validated or unlocked, and no key can be passed through it.
package com.jidesoft.utils;

public class Lm {
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
    }
}
