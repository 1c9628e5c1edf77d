<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style "Tree" of tree views: one line per node, indented by its depth. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/OpenView">
    <html>
      <head><title><xsl:value-of select="info/@header"/></title></head>
      <body>
        <h3><xsl:value-of select="info/@header"/></h3>
        <xsl:for-each select="data/entity/group/field">
          <div style="margin-left:{../@caption * 2}em"><xsl:value-of select="substring-after(., @caption)"/></div>
        </xsl:for-each>
        <p><xsl:value-of select="info/@footer"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
