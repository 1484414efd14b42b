$score64 players set M c $(v)
return $(v)
score64 players set AFTER c 1
