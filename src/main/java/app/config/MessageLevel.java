package app.config;

enum MessageLevel
{
  NONE, NOTE, WARNING, ERROR, INTERNAL;
} // End MessageLevel
