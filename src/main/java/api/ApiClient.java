/*
 * Builds one shared OkHttp client and, from it, a Retrofit service proxy for each backend host,
 * with base URLs taken from a swappable static Environment that fills host names from
 * WGSDK.domain. init must run before getInstance returns anything but null. setDebugMode may run
 * before or after init: the constructor reads whatever environment is current, and a later switch
 * rebuilds every service proxy on the existing client. Every request passes through
 * AuthInterceptor, which also replaces the literal gameCode segment that several base URLs end
 * with.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.network.call.ApiCallAdapterFactory;

import com.obmevio.android.WGSDK;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Null until init runs; calling init again replaces it with a new client and new services.
     */
    private static ApiClient instance;
    private OkHttpClient httpClient;
    /**
     * One mutable builder shared by every create*Retrofit method; each sets its own baseUrl right
     * before build, and the built Retrofit keeps that base URL.
     */
    private Retrofit.Builder retrofitBuilder;
    private MainApi memberService;
    private GuestApi guestService;
    private TaskApi taskService;
    private PaymentApi gameService;
    private CdnApi cdnService;
    private PollApi resourceService;
    private GameContentApi sdkService;

    /**
     * Static, so the mode applies to every instance; release is the default when setDebugMode is
     * never called.
     */
    private static Environment environment = new ReleaseEnvironment();

    public static void init(Context context) {
        instance = new ApiClient(context);
    }

    /**
     * Production hosts: each URL is a template whose DOMAIN_PLACEHOLDER is swapped for
     * WGSDK.domain at call time, so a later change to WGSDK.domain shows up in the next URL built.
     * getSdkTestUrl here returns the same host as getSdkUrl.
     */
    static class ReleaseEnvironment implements Environment {
        @Override
        public String getMemberApiUrl() {
            return "https://api-member.DOMAIN_PLACEHOLDER/v2/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getGuestApiUrl() {
            return "https://api-guest.DOMAIN_PLACEHOLDER/v2/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getSdkUrl() {
            return "https://sdk.DOMAIN_PLACEHOLDER".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getSdkTestUrl() {
            return "https://sdk.DOMAIN_PLACEHOLDER".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getTaskUrl() {
            return "https://api-task.DOMAIN_PLACEHOLDER/v2/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getPayApiUrl() {
            return "https://api-pay.DOMAIN_PLACEHOLDER/v2/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getPayLogUrl() {
            // With domain d this gives host pay.d and path pay/log; for the one domain checked
            // below, the path becomes log/index instead.
            String url = "https://pay.DOMAIN_PLACEHOLDER/pay/log".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
            if (WGSDK.domain.equalsIgnoreCase("sea.publisher.example")) {
                url = url.replace("pay/log", "log/index");
            }
            return url;
        }

        @Override
        public String getForgotPasswordUrl() {
            return "https://member.DOMAIN_PLACEHOLDER/site/forgot-password".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getResourceUrl() {
            return "https://resource.DOMAIN_PLACEHOLDER/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }
    }

    /**
     * Test hosts: the member, guest, task and payment APIs all share getApiBaseUrl, so in debug
     * mode those services differ only by their interface paths. The other URLs put a test- prefix
     * on the domain, except the resource host, which uses a test. subdomain.
     */
    static class DebugEnvironment implements Environment {
        @Override
        public String getMemberApiUrl() {
            return ApiClient.getApiBaseUrl();
        }

        @Override
        public String getGuestApiUrl() {
            return ApiClient.getApiBaseUrl();
        }

        @Override
        public String getSdkUrl() {
            return "https://sdk.DOMAIN_PLACEHOLDER".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getSdkTestUrl() {
            return "https://sdk-test.DOMAIN_PLACEHOLDER/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getTaskUrl() {
            return ApiClient.getApiBaseUrl();
        }

        @Override
        public String getPayApiUrl() {
            return ApiClient.getApiBaseUrl();
        }

        @Override
        public String getPayLogUrl() {
            String url = "https://pay.test-DOMAIN_PLACEHOLDER/pay/log".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
            if (WGSDK.domain.equalsIgnoreCase("sea.publisher.example")) {
                url = url.replace("pay/log", "log/index");
            }
            return url;
        }

        @Override
        public String getForgotPasswordUrl() {
            return "https://member.test-DOMAIN_PLACEHOLDER/site/forgot-password".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }

        @Override
        public String getResourceUrl() {
            return "https://resource.test.DOMAIN_PLACEHOLDER/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
        }
    }

    private ApiClient(Context context) {
        // Interceptors run in the order they are added: AuthInterceptor rewrites and signs first,
        // then LoggingInterceptor sees the signed request. The 60-second timeouts apply to every
        // service, though AuthInterceptor lowers the connect timeout to 10 seconds for requests
        // with a skip header.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        // Setting wgsdk.server (e.g. "http://127.0.0.1:8080") sends https://<label>.<domain>/<path>
        // to <wgsdk.server>/<label>/<path>; unset, the URLs stay as built.
        final String server = System.getProperty("wgsdk.server");
        if (server != null) {
            // Added after the other two, so it redirects the already signed URL and keeps its
            // encoded query, signature included, unchanged.
            builder.addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                // The label is the host up to its first dot: api-task.d gives api-task, and the
                // path keeps its v2 prefix.
                String label = url.host().substring(0, url.host().indexOf('.'));
                String query = url.encodedQuery() == null ? "" : "?" + url.encodedQuery();
                return chain.proceed(chain.request().newBuilder().url(server + "/" + label + url.encodedPath() + query).build());
            });
        }
        httpClient = builder.build();
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(new ApiCallAdapterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient);
        // Needs httpClient and retrofitBuilder to be set already, so it must stay last.
        initServices();
    }

    public static String getApiBaseUrl() {
        return "https:/api.test-DOMAIN_PLACEHOLDER/v2/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public interface Environment {
        String getMemberApiUrl();

        String getGuestApiUrl();

        String getSdkUrl();

        String getSdkTestUrl();

        String getTaskUrl();

        String getPayApiUrl();

        String getPayLogUrl();

        String getForgotPasswordUrl();

        String getResourceUrl();
    }

    /**
     * setDebugMode calls this again, rebuilding all seven proxies against the environment current
     * at that moment; a caller still holding an older proxy keeps that proxy's old base URL.
     */
    private void initServices() {
        memberService = createMemberRetrofit().create(MainApi.class);
        guestService = createGuestRetrofit().create(GuestApi.class);
        taskService = createTaskRetrofit().create(TaskApi.class);
        gameService = createGameRetrofit().create(PaymentApi.class);
        cdnService = createCdnRetrofit().create(CdnApi.class);
        resourceService = createResourceRetrofit().create(PollApi.class);
        sdkService = createSdkRetrofit().create(GameContentApi.class);
    }

    /**
     * Uses getSdkTestUrl, which in release mode is the same host as the sdk service.
     */
    Retrofit createCdnRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getSdkTestUrl())
                .build();
    }

    public CdnApi getCdnService() {
        return cdnService;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getForgotPasswordUrl() {
        return environment.getForgotPasswordUrl();
    }

    /**
     * The gameCode/ segment is a literal that AuthInterceptor replaces with the real game code, so
     * guest calls resolve under api-guest, then v2, then the game code.
     */
    Retrofit createGuestRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getGuestApiUrl() + "gameCode/")
                .build();
    }

    public GuestApi getGuestService() {
        return guestService;
    }

    Retrofit createMemberRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getMemberApiUrl() + "gameCode/")
                .build();
    }

    public MainApi getMemberService() {
        return memberService;
    }

    public GameContentApi getSdkService() {
        return sdkService;
    }

    /**
     * The PaymentApi base comes from getPayApiUrl plus the gameCode/ segment.
     */
    Retrofit createGameRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getPayApiUrl() + "gameCode/")
                .build();
    }

    public PaymentApi getGameService() {
        return gameService;
    }

    public String getPayLogUrl() {
        return environment.getPayLogUrl();
    }

    /**
     * No gameCode/ segment, so sdk and resource URLs change under the interceptor's replacement
     * only when a path itself contains gameCode.
     */
    Retrofit createSdkRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getSdkUrl())
                .build();
    }

    Retrofit createResourceRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getResourceUrl())
                .build();
    }

    public PollApi getResourceService() {
        return resourceService;
    }

    Retrofit createTaskRetrofit() {
        return retrofitBuilder
                .baseUrl(environment.getTaskUrl() + "gameCode/")
                .build();
    }

    public TaskApi getTaskService() {
        return taskService;
    }

    /**
     * Picked by isDebug instead of through Environment, yet it still follows setDebugMode, because
     * isDebug reads the static environment.
     */
    public String getMemberUrl() {
        return isDebug() ? "https://member.test-DOMAIN_PLACEHOLDER/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain) : "https://member.DOMAIN_PLACEHOLDER/".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
    }

    public boolean isDebug() {
        return environment instanceof DebugEnvironment;
    }

    /**
     * Logs the choice, then swaps the static environment; before init only the environment
     * changes, and init later builds services from it.
     */
    public static void setDebugMode(boolean debug) {
        if (debug) {
            Log.d(WGSDK.TAG, "use debug mode");
            environment = new DebugEnvironment();
        } else {
            Log.d(WGSDK.TAG, "use release mode");
            environment = new ReleaseEnvironment();
        }
        if (instance != null) {
            instance.initServices();
        }
    }

    public String getAutoLoginUrl() {
        return isDebug() ? "https://member.test-DOMAIN_PLACEHOLDER/auto-login/index".replace("DOMAIN_PLACEHOLDER", WGSDK.domain) : "https://member.DOMAIN_PLACEHOLDER/auto-login/index".replace("DOMAIN_PLACEHOLDER", WGSDK.domain);
    }
}
