package org.galteza.pdf2;

/**
 * A factory creating {@link SignatureHandler} objects. A new handler is
 * returned for each signature, as a handler holds the state of one signature.
 *
 * @see FormSignature#registerHandlerForVerification
 */
public interface SignatureHandlerFactory {

    /**
     * Return a new SignatureHandler.
     */
    SignatureHandler getHandler();
}
