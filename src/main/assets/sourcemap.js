{"version":3,"sources":[],"names":[],"mappings":""}
