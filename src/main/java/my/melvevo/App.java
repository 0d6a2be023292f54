package my.melvevo;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase из настроек google_app_id, google_api_key и т.д. в строковых ресурсах
        FirebaseApp.initializeApp(this);
        // AppMetrica: активация и отслеживание активностей
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        // Auto tracking is enabled only after activation, and with the application itself, so
        // every activity started afterwards is tracked.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
