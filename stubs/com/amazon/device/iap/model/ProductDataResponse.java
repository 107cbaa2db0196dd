/*
 * Stand-in for the Amazon In-App Purchasing SDK. The real SDK cannot be had
 * here, so this small stub is used instead. It answers "unpaid" (no product
 * data, no purchase, no receipts) unless a test's own call of a static hook
 * on PurchasingService sets something.
 */
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus,
                               Set<String> unavailableSkus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.unavailableSkus = Collections.unmodifiableSet(new HashSet<String>(unavailableSkus));
        this.productData = Collections.unmodifiableMap(new HashMap<String, Product>(productData));
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
