// Stand-in for the Branch SDK (io.branch.referral), a sign-in/attribution service not rebuilt
// here: the error type of a session callback. The stand-in never reports an error.
package io.branch.referral;

public class BranchError {
}
