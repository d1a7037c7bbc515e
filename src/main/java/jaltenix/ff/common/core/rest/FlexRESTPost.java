/*
 * Collects a form body field by field and posts it through the inherited client to the URL, and
 * optional path, given at construction.
 */
package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;

public class FlexRESTPost extends FlexRESTClient {
    private Form mForm;

    public FlexRESTPost( String pURL ) {
        this.url( pURL );
    }

    public FlexRESTPost( String pURL, String pPath ) {
        this.url( pURL );
        this.path( pPath );
    }

    public FlexRESTPost addFormParameter( String pName, String pValue ) {
        // The first call creates the Form and later calls append to it. A repeated name adds a
        // second value rather than replacing the first.
        if(mForm == null) {
            mForm = new Form(pName,pValue);
        } else {
            mForm.param(pName, pValue);
        }
        return this;
    }

    public FlexRESTClientResponse execute() throws FlexRestException, FlexCheckedException {

        // If no parameter was added, mForm is still null here.
        FlexRESTClientResponse clientResponse = super.post(Entity.form(mForm));

        return clientResponse;
    }
}
