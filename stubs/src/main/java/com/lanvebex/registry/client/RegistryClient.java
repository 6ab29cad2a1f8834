// Stand-in for the platform's service registry client: there is no registry here (its URL comes from REGISTRY_URL), so a lookup is refused.
package com.lanvebex.registry.client;

public class RegistryClient {

    private String _url;

    public static RegistryClient getInstance() {
        return new RegistryClient();
    }

    public void setUrl(String url) {
        _url = url;
    }

    public Services getServicesByPlatformNoAuth(String tenant, String service) throws RegistryClientException {
        throw new RegistryClientException("no service registry at " + _url);
    }

    public interface Services {
        String getServiceUrl(String tenant, String service);
    }
}
