/*
 * Starts a full Spring Boot application from command-line properties and checks routing end to end
 * against in-memory H2 databases. The default pool serves unannotated queries, and per-pool
 * settings apply. Annotated methods switch the pool only for their call and restore it after a
 * return or an exception. Bad configuration stops startup, and disabling the feature leaves no
 * routing bean.
 */
package spring.turbo.module.jdbc;

import com.zaxxer.hikari.HikariDataSource;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

import spring.turbo.module.jdbc.ds.DataSourceSwitch;
import spring.turbo.module.jdbc.ds.RoutingDataSource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class RoutingDataSourceTest {

  private static final String PREFIX = "--springturbo.routing-data-source.";

  @Configuration
  @EnableAutoConfiguration
  @Import(Switched.class)
  static class App {
  }

  /**
   * Imported as a bean so its annotated methods get proxied; calls made through the bean run the
   * supplier under the named pool.
   */
  static class Switched {

    @DataSourceSwitch("one")
    public String one(Supplier<String> body) {
      return body.get();
    }

    @DataSourceSwitch("two")
    public String two(Supplier<String> body) {
      return body.get();
    }

  }

  private static ConfigurableApplicationContext run(String... args) {
    return SpringApplication.run(App.class, args);
  }

  private static ConfigurableApplicationContext runTwoEntries() {
    // Pool one sets its driver explicitly, while pool two relies on its url for the driver and
    // caps its size at three; one is the default.
    return run(PREFIX + "hikari-data-sources.one.jdbc-url=jdbc:h2:mem:one",
        PREFIX + "hikari-data-sources.one.driver-class-name=org.h2.Driver",
        PREFIX + "hikari-data-sources.two.jdbc-url=jdbc:h2:mem:two",
        PREFIX + "hikari-data-sources.two.maximum-pool-size=3",
        PREFIX + "default-data-source-name=one");
  }

  private static String database(ConfigurableApplicationContext context) {
    // H2 reports the upper-cased database name from the url, so mem:one reads as ONE.
    return context.getBean(JdbcTemplate.class).queryForObject("SELECT DATABASE()", String.class);
  }

  @Test
  void routesToDefaultPoolWithItsSettings() {
    try (ConfigurableApplicationContext context = runTwoEntries()) {
      final RoutingDataSource dataSource = context.getBean(RoutingDataSource.class);
      final HikariDataSource two = (HikariDataSource) dataSource.getResolvedDataSources().get("two");
      assertThat(two.getMaximumPoolSize()).isEqualTo(3);
      assertThat(database(context)).isEqualTo("ONE");
    }
  }

  @Test
  void switchesPerMethodAndRestoresAfterReturnOrThrow() {
    try (ConfigurableApplicationContext context = runTwoEntries()) {
      final Supplier<String> database = () -> database(context);
      final Switched switched = context.getBean(Switched.class);
      // Trace: two sets TWO, the inner call to one yields ONE and then restores TWO, and the outer
      // read appends TWO, giving ONETWO.
      assertThat(switched.two(() -> switched.one(database) + database.get())).isEqualTo("ONETWO");
      assertThat(database.get()).isEqualTo("ONE");
      assertThatThrownBy(() -> switched.two(() -> {
        throw new IllegalStateException();
      })).isInstanceOf(IllegalStateException.class);
      // After the throw the key is null again, so the default pool answers.
      assertThat(database.get()).isEqualTo("ONE");
    }
  }

  @Test
  void unknownDefaultOrNoEntriesStopsStartup() {
    // Naming a default that is absent from the entries, or giving no entries at all, fails startup
    // with the same root message.
    assertThatThrownBy(() -> run(PREFIX + "hikari-data-sources.one.jdbc-url=jdbc:h2:mem:one",
        PREFIX + "default-data-source-name=two")).rootCause()
        .isInstanceOf(IllegalArgumentException.class).hasMessage("unable to find defaultDataSource");
    assertThatThrownBy(() -> run(PREFIX + "default-data-source-name=one")).rootCause()
        .hasMessage("unable to find defaultDataSource");
  }

  @Test
  void disabledLeavesDataSourceToSpringBoot() {
    // With the feature off, Spring Boot's own data source setup stays in place and no routing bean
    // exists.
    try (ConfigurableApplicationContext context = run(PREFIX + "enabled=false")) {
      assertThat(context.getBeansOfType(RoutingDataSource.class)).isEmpty();
    }
  }

}
