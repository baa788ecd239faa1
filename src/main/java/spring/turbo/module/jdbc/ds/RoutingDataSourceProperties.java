/*
 * Binds the springturbo.routing-data-source settings: the default pool's name, and one Hikari
 * settings entry per named pool, which stays empty when unset.
 */
package spring.turbo.module.jdbc.ds;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Getter
@Setter
@ConfigurationProperties(prefix = "springturbo.routing-data-source")
public class RoutingDataSourceProperties {

  private String defaultDataSourceName;
  private Map<String, HikariProperties> hikariDataSources = new HashMap<>();

}
