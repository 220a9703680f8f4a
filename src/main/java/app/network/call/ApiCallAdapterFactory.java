/*
 * Lets Retrofit service methods declare ApiCall return types by handing those methods an
 * ApiCallAdapter, while declining every other return type.
 */
package app.network.call;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ApiCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {

            // Returning null makes Retrofit ask its other registered factories, so only ApiCall
            // return types reach this adapter.
            if (getRawType(type) != ApiCall.class) {
                return null;
            }
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalStateException("ApiCall must have generic type");
            }

            // For a method returning ApiCall<User> this yields User, the type the converter parses
            // bodies into.
            Type responseType = getParameterUpperBound(0, (ParameterizedType) type);

            return new ApiCallAdapter<>(responseType, retrofit.callbackExecutor());
        }
}
