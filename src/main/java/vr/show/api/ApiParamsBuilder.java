/*
 * Builds each request URL as host + "/" + path from the param's @HttpRequest annotation, posts the
 * path as a body parameter, and adds ApiConstant.VERSION as version to every request it builds.
 */
package vr.show.api;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

public class ApiParamsBuilder extends DefaultParamsBuilder {

    @Override
    public String buildUri(final RequestParams params, final HttpRequest httpRequest) {
        params.addBodyParameter("path", httpRequest.path());
        return httpRequest.host() + "/" + httpRequest.path();
    }

    @Override
    public void buildParams(final RequestParams params) {
            params.addBodyParameter("version", ApiConstant.VERSION);
    }
}
