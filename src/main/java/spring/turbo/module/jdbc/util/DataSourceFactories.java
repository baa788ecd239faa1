/*
 * Builds a DataSource of the requested type from connection details' url, credentials and driver
 * class, using Spring Boot's DataSourceBuilder.
 */
package spring.turbo.module.jdbc.util;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.JdbcConnectionDetails;
import org.springframework.boot.jdbc.DataSourceBuilder;

public final class DataSourceFactories {

  /**
   * Holds only static factory methods, so construction is blocked.
   */
  private DataSourceFactories() {
  }

  // A null driver class name is derived from the url.
  public static <T extends DataSource> T createDataSource(JdbcConnectionDetails details,
      Class<T> type) {
    return DataSourceBuilder.create().type(type).url(details.getJdbcUrl())
        .username(details.getUsername()).password(details.getPassword())
        .driverClassName(details.getDriverClassName()).build();
  }

}
