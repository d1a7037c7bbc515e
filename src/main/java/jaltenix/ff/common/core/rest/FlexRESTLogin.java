/*
 * Sends a form-encoded POST login request and returns the access token from its JSON reply. The
 * username, password and grant_type methods each add one form field through the parent and return
 * this object for chaining. login() must come after them: it runs the inherited execute() with the
 * collected form, then parses the response string.
 */
package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import org.json.JSONObject;

public class FlexRESTLogin extends FlexRESTPost {

    public FlexRESTLogin( String pURL ) {
        super( pURL );
        // Response validation is switched on in both constructors, before any field is added.
        setValidateResponse(true);
    }

    public FlexRESTLogin( String pURL, String pPath ) {
        super( pURL, pPath );
        setValidateResponse(true);
    }

    public FlexRESTLogin username( String pUserName ) {
        return (FlexRESTLogin) this.addFormParameter("username", pUserName);
    }

    public FlexRESTLogin password( String pPassword ) {
        return (FlexRESTLogin) this.addFormParameter("password", pPassword);
    }

    public FlexRESTLogin grant_type( String pGrantType ) {
        return (FlexRESTLogin) this.addFormParameter("grant_type", pGrantType);
    }

    public String login() throws FlexRestException, FlexCheckedException {
        FlexRESTClientResponse clientResponse = super.execute();

        String responseString = clientResponse.getResponseString();

        JSONObject json = FlexJsonUtils.getJSON(responseString);

        // With org.json, getString throws a JSONException when the reply has no access_token key.
        return json.getString("access_token");
    }

}
